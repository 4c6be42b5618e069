/*
 * Runs the login screen. The login button gathers the account, password and the two checkbox
 * choices into a MemberEntity. It then calls the service login on a Timer thread and reports back
 * through loginHandler. The member field carries the request in and the login result out, so the
 * handler acts on whatever the timer task last wrote there.
 */
package org.norvivio.bbp.sun_god.userinfo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.service.UserService;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.utils.Alert;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.SharedPreferencesUtils;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class UserLoginActivity extends Activity {
	private UserService userservice = null;
	private ProgransShowUtil prograns = new ProgransShowUtil();
	private MemberEntity member = null;
	/**
	 * The handler is created on the thread that builds the activity, so handleMessage runs on the
	 * UI thread even though the message comes from the Timer thread.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			prograns.cancel();
			// A null here means either that login returned null or that it threw and the catch
			// cleared member.
			if (member == null) {
				Alert.alert(UserLoginActivity.this, "账号或密码错误!");
			} else {
				SharedPreferencesUtils.setParam(UserLoginActivity.this, "uname", member.getName());
				SharedPreferencesUtils.setParam(UserLoginActivity.this, "uid", member.getId());
				// No password is kept in the preferences; null removes one kept there before.
				SharedPreferencesUtils.setParam(UserLoginActivity.this, "user_password", null);
				Alert.closeDialog();
				UserLoginActivity.this.setResult(RESULT_OK);
				UserLoginActivity.this.finish();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin);
		userservice = Regeditor.getInstance().getService(IUserService.class);
		// In this layout the findpwbutton acts as the login button.
		findViewById(R.id.findpwbutton).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				try {
					member = fetchMember();
					// When the account is empty, fetchMember has already alerted and returned
					// null, so no dialog or timer is started.
					if (member != null) {
						prograns.show(v.getContext(), "登录中", "正在进入，请稍侯.");
						// Scheduling with a 1 ms delay moves the login call off the UI thread; the
						// result is only handed back through loginHandler.
						Timer t = new Timer();
						t.schedule(new TimerTask() {
							@Override
							public void run() {
								try {
									Message msg = loginHandler.obtainMessage();
									member = userservice.login(member);
									prograns.cancel();
									loginHandler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									// Clearing member makes the handler show the wrong-credentials
									// alert instead of finishing.
									member = null;
									loginHandler.sendEmptyMessage(0);
								}
							}
						}, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		findViewById(R.id.forgetpassbut).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), FindPasswdActivity.class);
				SunGodActivity.getInstance().startActivity(intent);
			}
		});
		
		// Fills the form from the stored member; the auto-login box is checked only when the
		// stored value is exactly 1.
		MemberEntity rememberentity = userservice.getMember();
		if(rememberentity != null) {
			((EditText)findViewById(R.id.useri)).setText(rememberentity.getMemNo());
			((EditText)findViewById(R.id.passwdi)).setText(rememberentity.getPassw());
			((CheckBox)findViewById(R.id.rememberpascb)).setChecked(rememberentity.isRememberpassw());
			((CheckBox)findViewById(R.id.autologincb)).setChecked(rememberentity.getIsAutoLogin() == 1);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reg_user, menu);
		return true;
	}
	
	/**
	 * Returns null after alerting when the account is not valid; otherwise each checkbox maps to 1
	 * or 0, for example remember checked and auto-login unchecked gives rememberpassw=1 and
	 * isAutoLogin=0.
	 */
	public MemberEntity fetchMember() {
		MemberEntity member = new MemberEntity();
		member.setMemNo(((EditText)findViewById(R.id.useri)).getText().toString());
		if(!StringUtil.isValid(member.getMemNo())) {
			Alert.alert(this, "请输入账号");
			member = null;
		}else {
			member.setPassw(((EditText)findViewById(R.id.passwdi)).getText().toString());
			member.setIsAutoLogin(((CheckBox)findViewById(R.id.autologincb)).isChecked()?1:0);
			member.setRememberpassw(((CheckBox)findViewById(R.id.rememberpascb)).isChecked()?1:0);
		}
		return member;
	}

	@Override
	protected void onDestroy() {
		// Dismisses the progress and alert dialogs so neither outlives the finished activity.
		prograns.cancel();
		Alert.closeDialog();
		super.onDestroy();
	}
}
