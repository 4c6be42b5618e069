/*
 * Asks for a phone number and hands it back to the calling activity under BUND_KEY_PHONE with
 * RESULT_OK, staying open with an alert while the field is empty.
 */
package org.norvivio.bbp.sun_god.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.activity.BaseActivity;
import org.norvivio.bbp.sun_god.utils.Alert;

/**
 * 手机认证界面
 */
public class AuthPhoneActivity extends BaseActivity {

	/* bundle data Keys */
	public static final String BUND_KEY_PHONE = "phone";// 手机号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_auth_phone);
		setTopTitle(R.string.authPhone);

		final EditText etNum = (EditText) findViewById(R.id.etAuthPhoneNum);
		Button btnSure = (Button) findViewById(R.id.btnAuthPhone);
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String num = etNum.getText().toString();
				// Only an empty field is refused. A number made of spaces is returned as typed.
				if (num != null && !num.equals("")) {
					// 返回手机认证结果并退出当前Activity
					Intent data = new Intent();
					data.putExtra(BUND_KEY_PHONE, num);
					// The result is set before finish so the caller receives it in
					// onActivityResult.
					setResult(RESULT_OK, data);
					finish();
				} else {
					Alert.alert(mContext, "手机号码不能为空");
				}

			}
		});
	}
}
