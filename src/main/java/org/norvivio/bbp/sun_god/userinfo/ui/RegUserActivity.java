/*
 * Registers a new user. fetchMember reads and checks the form; the submit click shows a progress
 * dialog and calls regUser on a Timer thread, and regHandler turns the boolean result into an
 * alert. After a success the submit button is disabled. Confirming that alert saves the member
 * through the service, broadcasts an intent whose action is this class's name with reguser set to
 * 1, and finishes. The member field carries the checked form from the click to both the Timer task
 * and the success dialog.
 */
package org.norvivio.bbp.sun_god.userinfo.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.utils.Alert;
import org.norvivio.bbp.sun_god.utils.DataValidate;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;

/**
 * 注册用户页面
 */
public class RegUserActivity extends Activity {
	
	private IUserService userservice = null;
	private ProgransShowUtil prograns = new ProgransShowUtil();
	/**
	 * Null until a submission passes fetchMember, and set again on every submit.
	 */
	private MemberEntity member = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reguser);
		
		userservice = Regeditor.getInstance().getService(IUserService.class);
		
		this.findViewById(R.id.subregbut).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				try {
					member = fetchMember();
					// fetchMember has already shown an alert when it returns null, so the click
					// just stops.
					if(member == null) return;
					prograns.show(v.getContext(), "注册中", "正在注册，请稍侯.");
					
					Timer t = new Timer();
					t.schedule(new TimerTask() {
						
						@Override
						public void run() {
							Message msg = regHandler.obtainMessage();
							boolean resstate = false;
							try {
								resstate = userservice.regUser(member);
								msg.obj = resstate;
							} catch (Exception e) {
								e.printStackTrace();
								prograns.cancel();
							}
							
							// Sent even on failure, so regHandler can dismiss the progress dialog
							// and show the busy alert.
							regHandler.sendMessage(msg);
						}
					}, 1);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		this.findViewById(R.id.backIndexbut).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegUserActivity.this.finish();
			}
		});
		
	}
	
	private Handler regHandler = new Handler() {
		public void handleMessage(Message msg) {
			prograns.cancel();
			// a failed request leaves msg.obj empty
			boolean regState = Boolean.TRUE.equals(msg.obj);
			if(!regState) {
				 Alert.alert(RegUserActivity.this, "系统繁忙，请稍侯再试.");
			} else {
				 Alert.alert(RegUserActivity.this, "注册成功.很荣幸有您的加入.", new DialogInterface.OnClickListener() {
					 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							userservice.save(member);
							
							// Receivers registered for this class-name action learn that a
							// registration has finished.
							Intent intent = new Intent(RegUserActivity.class.getName());
							intent.putExtra("reguser", "1");
							RegUserActivity.this.sendBroadcast(intent);
							
							RegUserActivity.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// Stops the same form from being submitted again while the success alert is open.
				findViewById(R.id.subregbut).setEnabled(false);
			}
		};
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reg_user, menu);
		return true;
	}
	
	/**
	 * Checks the fields in order: mobile, then email, then that the password matches its
	 * confirmation. It stops at the first failure with an alert and returns null; the name and the
	 * password itself are not checked. For example, a valid mobile with the email abc gives the
	 * email alert and null.
	 */
	public MemberEntity fetchMember() {
		MemberEntity member = new MemberEntity();
		String usrn = ((EditText)findViewById(R.id.useri)).getText().toString();
		member.setName(usrn);
		String mobile = ((EditText)findViewById(R.id.mnoi)).getText().toString();
		member.setMobile(mobile);
		if (!DataValidate.IsTelephone(member.getMobile())) {
			Alert.alert(this, "手机号码不正确！");
			member = null;
			return member;
		}
		String email = ((EditText)findViewById(R.id.emaili)).getText().toString();
		member.setEmail(email);
		if (!DataValidate.isEmail(member.getEmail())) {
			Alert.alert(this, "邮件格式不正确！");
			member = null;
			return member;
		}
		
		String passwd = ((EditText)findViewById(R.id.passwdi)).getText().toString();
		member.setPassw(passwd);
		
		String confirmpw = ((EditText)findViewById(R.id.confpaswi)).getText().toString();
		// Compared with equals, so a confirmation that differs only in case or by a trailing space
		// is rejected.
		if (!member.getPassw().equals(confirmpw)) {
			Alert.alert(this, "确认密码不对！");
			member = null;
			return member;
		}
		return member;
	}

	@Override
	protected void onDestroy() {
		// Closes the progress and alert dialogs before the activity is destroyed, so neither stays
		// attached to a dead window.
		prograns.cancel();
		Alert.closeDialog();
		super.onDestroy();
	}
}
