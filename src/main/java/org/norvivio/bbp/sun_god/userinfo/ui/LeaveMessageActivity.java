/*
 * Sends a free-text message from the user. The send button checks that text was entered and posts
 * it through the user service's leaveMsg on a Timer thread. leavemsgHandler gets the boolean
 * result: on true it thanks the user and closes the screen once the alert is confirmed, and on
 * false it shows a busy alert. The back button simply finishes.
 */
package org.norvivio.bbp.sun_god.userinfo.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.utils.Alert;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class LeaveMessageActivity extends Activity {
	private TextView msgText;
	private IUserService userService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leavemessage);

		msgText = ((TextView) this.findViewById(R.id.msgtext));
		((TextView) this.findViewById(R.id.topModelName)).setText("留言");

		this.findViewById(R.id.sendmsgbut).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String leavemsg = msgText.getText().toString();
						// Empty or invalid text stops here with an alert, and no request is made.
						if (!StringUtil.isValid(leavemsg)) {
							Alert.alert(v.getContext(), "请输入您的留言");
							return;
						}
						
						Timer t = new Timer();
						t.schedule(new TimerTask() {

							@Override
							public void run() {
								try {
									Message msg = leavemsgHandler.obtainMessage();
									// If leaveMsg throws, no message is sent, so the handler never
									// runs and the user sees no alert.
									boolean leavestate = userService.leaveMsg(leavemsg);
									msg.obj = leavestate;
									leavemsgHandler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1);
					}
				});
		// Assigned after the listener is registered but before any click can run, so the Timer
		// task always finds it set.
		userService = Regeditor.getInstance().getService(
				IUserService.class);

		this.findViewById(R.id.backIndexbut).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private Handler leavemsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj is always a Boolean here, because the only sender fills it from leaveMsg's
			// result.
			boolean msgstate = (Boolean) msg.obj;
			if (msgstate) {
				Alert.alert(LeaveMessageActivity.this, "感谢您的留言",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}

						});
			} else {
				Alert.alert(LeaveMessageActivity.this, "系统繁忙，请稍侯再试");
			}

		};
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.leave_message, menu);
		return true;
	}

}
