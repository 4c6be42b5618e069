/*
 * Member hub screen. Buttons open the downloads, favorites, shared items and leave-message
 * screens, and one button switches between logging in and logging off. loginedmember records who
 * is logged in: onCreate fills it from the members the user service holds, onActivityResult fills
 * it after a successful login, and a click on the login button clears it. A circular image view is
 * added on top of the layout.
 */
package org.norvivio.bbp.sun_god.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.activity.BaseActivity;
import org.norvivio.bbp.sun_god.downloadmanager.ui.DownloadInfoActiveity;
import org.norvivio.bbp.sun_god.favorites.ui.FavoriteInfoActiveity;
import org.norvivio.bbp.sun_god.shared.ui.SharedInfoActiveity;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.ui.MyLeaveMsgActivity;
import org.norvivio.bbp.sun_god.userinfo.ui.UserLoginActivity;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.circimg.CircImgIndex;

public class UserManagerActivity extends BaseActivity {

	private IUserService userService;
	private MemberEntity rememberInfo;
	private MemberEntity loginedmember;
	/**
	 * Matched in onActivityResult to know the result came from the login screen.
	 */
	private final int REQUEST_CODE_LOGIN = 101;
	private Button loginBut;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manager);
		setTopBtuutonCanToBack();
		userService = Regeditor.getInstance().getService(IUserService.class);
		((TextView)this.findViewById(R.id.topModelName)).setText(R.string.userManager);
		UserManagerActivity.this.findViewById(R.id.mydownloadbut)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(UserManagerActivity.this,DownloadInfoActiveity.class);
					UserManagerActivity.this.startActivity(intent);
				}
			});
		UserManagerActivity.this.findViewById(R.id.myfavoritebut)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(UserManagerActivity.this,FavoriteInfoActiveity.class);
					UserManagerActivity.this.startActivity(intent);
				}
			});
		
		UserManagerActivity.this.findViewById(R.id.mysharedbut)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserManagerActivity.this,SharedInfoActiveity.class);
				UserManagerActivity.this.startActivity(intent);
			}
		});
		
		CircImgIndex cimg = new CircImgIndex(this);
		RelativeLayout.LayoutParams cilap = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// addContentView places the view over the inflated layout instead of inside it.
		this.addContentView(cimg, cilap);
		

		this.loginBut = (Button)this.findViewById(R.id.memberloginbut);
		this.loginBut
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// When a member is logged in, the click clears the local state and runs logoff
					// and session clearing on a worker thread. The login screen then opens either
					// way, so logging off leads straight to a new login.
					if(loginedmember != null) {
						loginedmember = null;
						loginBut.setText("会员登录");
						new Thread(new Runnable() {
								
								@Override
								public void run() {
									userService.logoff();
									HttpTool.clearSessionInfo(UserManagerActivity.this);
								}
							}).start();
					}
					Intent intent = new Intent(UserManagerActivity.this, UserLoginActivity.class);
					// Started for a result so that onActivityResult can record the new member.
					UserManagerActivity.this.startActivityForResult(intent, REQUEST_CODE_LOGIN);
				}
		});
		

		UserManagerActivity.this.findViewById(R.id.mymsgbut)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(UserManagerActivity.this,MyLeaveMsgActivity.class);
					UserManagerActivity.this.startActivity(intent);
				}
		});
		try {
			// Any stored member counts as logged in. With several, the last one in the loop is
			// kept.
			List<MemberEntity> memberlis = userService.find(null);
			if(null != memberlis && !memberlis.isEmpty()) {
				System.out.println("memberlis.size  "+(memberlis == null?"null":memberlis.size()));
				for (MemberEntity member : memberlis) {
					this.loginedmember = member;
					loginBut.setText("会员退出");
				}
			}
		}catch(Exception e) {
			// On failure the screen stays logged out, with the button showing its layout text.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The member just logged in is kept, so the next click logs it off.
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
			// The member is read back from the service, not from the returned intent.
			loginedmember = userService.getMember();
			loginBut.setText("会员退出");
		}

	}

	public MemberEntity getLoginedmember() {
		return loginedmember;
	}



	/**
	 * The button found here is the same one as loginBut. Its listener is replaced by one that
	 * opens the login screen without asking for a result, so onActivityResult does not run after
	 * that login.
	 */
	public void setLoginedmember(MemberEntity loginedmember) {
		this.loginedmember = loginedmember;
		Button regbut = (Button)this.findViewById(R.id.memberloginbut);
		regbut.setText("重新登录");
		regbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserManagerActivity.this, UserLoginActivity.class);
				 UserManagerActivity.this.startActivity(intent);
			}
		});
	}
	
}
