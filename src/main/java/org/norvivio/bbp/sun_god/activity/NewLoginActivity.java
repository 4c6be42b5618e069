/*
 * Runs the login screen: the login button packs the account, the password and the remember-me flag
 * into a MemberEntity, and a Timer thread passes it to the user service while a progress dialog
 * shows. loginHandler brings the outcome back to the UI thread by reading the shared member field,
 * where null means failure. Otherwise the "first_login" preference decides whether phone
 * authentication in AuthPhoneActivity must come first. onActivityResult compares the returned
 * phone with the member's mobile before loginSuccessOperation stores the name and id and finishes
 * with RESULT_OK.
 */
package org.norvivio.bbp.sun_god.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.activity.more.AuthPhoneActivity;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.service.UserService;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.utils.Alert;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.SharedPreferencesUtils;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/***
 * 登录类
 */
public class NewLoginActivity extends BaseActivity
{

	private EditText etUserName, etPwd;
	private Button btnLogin;
	private ImageView imgRememberPwd;
	private final int REQUEST_CODE_LOGIN = 100;
	private final int REQUEST_CODE_AUTH_PHONE = 101;

	private ProgransShowUtil prograns = new ProgransShowUtil();
	private UserService userservice = null;
	/**
	 * Shared by the click handler, the timer thread and loginHandler: it holds the form input
	 * until login returns, then the service's result, or null after any failure.
	 */
	private MemberEntity member = null;
	/**
	 * Flipped by both remember-me views and sent to the service as 1 or 0.
	 */
	private boolean isRememberPwd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_login);
		setTopBtuutonCanToBack();
		setTopTitle(R.string.userLogin);
		initLogin();
		initRememberMe();
		initFindPwd();

	}

	/***
	 * 登录按钮
	 */
	private void initLogin()
	{
		etUserName = (EditText) findViewById(R.id.etLoginUsername);
		etPwd = (EditText) findViewById(R.id.etLoginPwd);
		btnLogin = (Button) findViewById(R.id.btnLoginUser);
		userservice = Regeditor.getInstance().getService(
				IUserService.class);
		btnLogin.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				try
				{
					member = fetchMember();
					if (member != null)
					{
						prograns.show(v.getContext(), "登录中", "正在进入，请稍侯.");
						// The login call runs on a Timer thread after a 1 ms delay, which keeps
						// the service call off the UI thread; loginHandler brings the outcome
						// back.
						Timer t = new Timer();
						t.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								try
								{
									Message msg = loginHandler.obtainMessage();
									// Replaces the form data with the service's result; a null
									// result ends in the wrong account or password alert.
									member = userservice.login(member);
									prograns.cancel();
									loginHandler.sendMessage(msg);
								}
								catch (Exception e)
								{
									e.printStackTrace();
									// Clearing member is what makes the handler report a failed
									// login.
									member = null;
									loginHandler.sendEmptyMessage(0);
								}

							}
						}, 1);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Created on the UI thread when the activity is built, so handleMessage runs there; it ignores
	 * the message's contents and reads only member.
	 */
	private Handler loginHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			prograns.cancel();
			if (member == null)
			{
				Alert.alert(mContext, "账号或密码错误!");
			}
			else
			{
				System.out.println("member: "+member);
				// The default of true sends a device with no stored value through phone
				// authentication; loginSuccessOperation stores false so later logins skip it.
				boolean isFristLoging = (Boolean) SharedPreferencesUtils
						.getParam(mContext, "first_login", true);
				if (isFristLoging)
				{
					// 第一次登录，需要进行手机验证
					Intent intent = new Intent(mContext, AuthPhoneActivity.class);
					startActivityForResult(intent, REQUEST_CODE_AUTH_PHONE);
				}
				else
				{
					loginSuccessOperation();
				}

			}

		}
	};

	private void loginSuccessOperation() {
		SharedPreferencesUtils.setParam(mContext, "first_login", false);
		SharedPreferencesUtils.setParam(mContext, "uname", member.getName());
		SharedPreferencesUtils.setParam(mContext, "uid", member.getId());
		// No password is kept in the preferences; null removes one kept there before.
		SharedPreferencesUtils.setParam(mContext, "user_password",
				null);
		// 登录成功后需要处理的事情！
		Alert.closeDialog();
		setResult(RESULT_OK);
		finish();
	}

	/***
	 * 抓取用户表单
	 * 
	 * @return
	 */
	public MemberEntity fetchMember()
	{
		// Returns null after an alert when the account is empty, and the click handler then does
		// nothing; the password is not checked, so an empty one still reaches the service.
		MemberEntity member = new MemberEntity();
		member.setMemNo(etUserName.getText().toString());
		if (!StringUtil.isValid(member.getMemNo()))
		{
			Alert.alert(mContext, "请输入账号");
			member = null;
		}
		else
		{
			member.setPassw(etPwd.getText().toString());
			member.setRememberpassw(isRememberPwd ? 1 : 0);
		}
		return member;

	}

	/***
	 * 忘记密码
	 */
	private void initFindPwd()
	{
		Button btnFindPwd = (Button) findViewById(R.id.btnLoginUserForgetPwd);
		btnFindPwd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Alert.alert(mContext,
						"如果忘记密码请拨打公司电话：0000-00000000进行查询或修改");
			}
		});
	}

	/***
	 * 记住密码
	 */
	private void initRememberMe()
	{
		imgRememberPwd = (ImageView) findViewById(R.id.imgLoginUserRememberMe);
		View imgLoginUserRememberMetext = findViewById(R.id.imgLoginUserRememberMetext);
		imgRememberPwd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both views flip the same flag and redraw the same icon, so a tap on either
				// toggles it once.
				isRememberPwd = !isRememberPwd;
				imgRememberPwd
						.setImageResource(isRememberPwd ? R.drawable.userloginrememberme
								: R.drawable.userloginrememberno);
			}
		});
		imgLoginUserRememberMetext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isRememberPwd = !isRememberPwd;
				imgRememberPwd
						.setImageResource(isRememberPwd ? R.drawable.userloginrememberme
								: R.drawable.userloginrememberno);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode:" + requestCode + " resultCode: "
				+ resultCode);
		switch (requestCode)
		{
		// Only the phone authentication result is handled; other request codes fall through.
		case REQUEST_CODE_AUTH_PHONE:
			if (resultCode != RESULT_OK)
			{
				Alert.alert(mContext, "验证失败");
				// A cancelled or failed authentication calls deleteAll on the user service's DAO,
				// and the activity stays open.
				userservice.getDao().deleteAll();
			}
			else
			{
				String num = data.getStringExtra("phone");

				// Passes only when the returned phone is non-empty and equals member.getMobile()
				// exactly; a member whose mobile is null always fails here.
				if (num == null || num.equals("") || member == null
						|| !num.equals(member.getMobile()))
				{
					Alert.alert(mContext, "验证失败");
					userservice.getDao().deleteAll();
				} else {
					System.out.println("member:" + member.getMobile());
					loginSuccessOperation();
				}
			}
			break;
		}
	}
}
