/*
 * Lets a user request a password reset by email. The screen shows a captcha image from the server
 * and checks the typed email and code. It then calls the user service's findPwd on a Timer thread
 * and reports the string result on the UI thread. subFindPwd validates the input, shows the
 * progress dialog and schedules the call; subFindPwdHandler dismisses that dialog and maps the
 * result to an alert. The shared member entity carries the email to the service, and the captcha
 * reloads at start and whenever the change label is tapped.
 */
package org.norvivio.bbp.sun_god.userinfo.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.utils.Alert;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.DataValidate;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/**
 * 忘记密码功用到的类
 */
public class FindPasswdActivity extends Activity {
	TextView emailText;
	TextView imgcodeText;
	View changecodeLable;
	ImageView imgcodeImg;
	Button findpwbutton;

	private IUserService userService;
	public AsynImageLoader synloader = AsynImageLoader.getInstance();

	/**
	 * Reused across submissions; each attempt overwrites its email just before the service call.
	 */
	private MemberEntity member = new MemberEntity();
	private ProgransShowUtil proshow = new ProgransShowUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);
		emailText = (TextView) this.findViewById(R.id.emailText);
		imgcodeText = (TextView) this.findViewById(R.id.imgcodeText);
		changecodeLable = this.findViewById(R.id.changecodeLable);
		imgcodeImg = (ImageView) this.findViewById(R.id.imgcodeImg);
		findpwbutton = (Button) this.findViewById(R.id.findpwbutton);
		userService = Regeditor.getInstance().getService(
				IUserService.class);
		
		bindEvent();
	}

	private void bindEvent() {
		changecodeLable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadImgCode();
			}
		});

		findpwbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subFindPwd();
			}
		});

		// Loads the first captcha right away, so an image is shown before any tap.
		loadImgCode();
	}

	private void loadImgCode() {
		// The current time in milliseconds is appended as iid so each request URL differs and a
		// fresh code is fetched instead of an earlier one. For example, two taps a second apart
		// send two different iid values.
		synloader.loadImageAsyn(imgcodeImg, ConfigEntity.getInstance().server
				+ "/FIX/publib/validCode?height=60&width=100&iid="
				+ new Date().getTime(), new AsynImageLoader.ImageCallback() {

			@Override
			public void loadImage(String path, Bitmap bitmap) {
			}

			@Override
			public void loadImage(ImageView imgv, String path, Bitmap bitmap) {
				// A null bitmap leaves the captcha already on screen in place.
				if (null != bitmap) {
					imgv.setImageBitmap(bitmap);
				}
			}

			@Override
			public void loadImage(int imgIndex, String path, Bitmap bitmap) {
			}
		}, false);
	}

	/**
	 * Built on the main thread, so handleMessage runs there even though the Timer thread sends the
	 * message; it always dismisses the progress dialog first.
	 */
	private Handler subFindPwdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			proshow.cancel();
			Object findResult = msg.obj;
			// A null result arrives when findPwd threw, because msg.obj was never set. Results
			// other than vcerror, nouser and success close the dialog but show no alert.
			if (findResult == null) {
				Alert.alert(FindPasswdActivity.this, "系统繁忙，请稍侯再试.");
			} else if ("vcerror".equals(findResult.toString())
					|| "nouser".equals(findResult.toString())) {
				Alert.alert(FindPasswdActivity.this, "邮箱或验证码错误.");
			} else if ("success".equals(findResult.toString())) {
				Alert.alert(FindPasswdActivity.this, "已发送密码到您指定的邮箱，请查收邮箱。",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								FindPasswdActivity.this.finish();
							}
						});
			}
		}
	};

	private void subFindPwd() {
		final CharSequence email = emailText.getText();
		// Null text, text StringUtil rejects, or a non-email string stops here before any request
		// is made.
		if (null == email || !StringUtil.isValid(email.toString())
				|| !DataValidate.isEmail(email.toString())) {
			Alert.alert(this, "请输入Email!");
			return;
		}

		final CharSequence imgcodev = imgcodeText.getText();
		if (null == imgcodev || !StringUtil.isValid(imgcodev.toString())) {
			Alert.alert(this, "请输入验证码!");
			return;
		}

		proshow.show(this, "提示", "请稍侯...");

		// The 1 ms Timer moves the network call off the UI thread, and the Handler brings the
		// result back.
		Timer t = new Timer();
		t.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = subFindPwdHandler.obtainMessage();
				member.setEmail(email.toString());
				try {
					msg.obj = userService.findPwd(member, imgcodev.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Sent even after an exception, so the handler can still close the progress dialog
				// and report the null result.
				subFindPwdHandler.sendMessage(msg);
			}
		}, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any alert or progress dialog still showing as the activity goes away.
		Alert.closeDialog();
		proshow.cancel();
	}
}
