/*
 * Builds the member-centre panel shown inside the main activity. The constructor inflates the
 * layout, wires each button to open its activity through showClickView, and scans the stored
 * members for one set to auto-login or to remember its password. The panel stores itself in a
 * static field so other screens can reach it through getInstance, while loginedName asks the user
 * service directly and needs no panel. Once a member is known, setLoginedmember relabels the login
 * button and replaces its click handler.
 */
package org.norvivio.bbp.sun_god.userinfo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.adaptors.BaseUIBase;
import org.norvivio.bbp.sun_god.downloadmanager.ui.DownloadInfoActiveity;
import org.norvivio.bbp.sun_god.favorites.ui.FavoriteInfoActiveity;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;
import org.norvivio.bbp.sun_god.shared.ui.SharedInfoActiveity;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;

/**
 * Every construction overwrites the static instance, so getInstance returns the most recently
 * built panel, or null before any has been built.
 */
@SuppressLint("NewApi")
public class UserInfo extends BaseUIBase<NewsCategory> {
	private IUserService userService;
	private static UserInfo instance;
	private LinearLayout newLayout = null;
	private MemberEntity loginedmember;
	private MemberEntity rememberInfo;

	public UserInfo(Context context) {
		super(context);
		ucontext = context;
		instance = this;
		userService = Regeditor.getInstance().getService(IUserService.class);
		// Field initializers run before the constructor body, so newLayout is always null at this
		// point and the block always runs.
		if (newLayout == null) {
			newLayout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.userindex, null);

			((TextView) newLayout.findViewById(R.id.topModelName)).setText(SunGodActivity.getInstance().modelNames[6]);
			newLayout.findViewById(R.id.mydownloadbut).setOnClickListener(
					new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							showClickView(DownloadInfoActiveity.class);
						}
					});
			newLayout.findViewById(R.id.myfavoritebut).setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							showClickView(FavoriteInfoActiveity.class);
						}
					});
			newLayout.findViewById(R.id.mysharedbut).setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							showClickView(SharedInfoActiveity.class);
						}
					});
			// The login button is made invisible and shrunk to zero size so it takes no room, yet
			// it still gets a click handler below.
			Button loginBut = (Button) newLayout.findViewById(R.id.memberloginbut);
			loginBut.setVisibility(View.INVISIBLE);
			loginBut.getLayoutParams().height = 0;
			loginBut.getLayoutParams().width = 0;
			
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) newLayout.findViewById(R.id.mysharedbut).getLayoutParams();
			param.setMargins(0, -10, 0, 10);
			loginBut.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							showClickView(UserLoginActivity.class);
						}
					});
			
			newLayout.findViewById(R.id.mymsgbut).setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							showClickView(MyLeaveMsgActivity.class);
						}
					});
			
			try {
				// Any exception from the service is printed and swallowed, leaving both
				// loginedmember and rememberInfo null.
				List<MemberEntity> memberlis = userService.find(null);
				if (memberlis != null && !memberlis.isEmpty()) {
					// the first auto-login or remembered member wins
					for (MemberEntity member : memberlis) {
						if (member.getIsAutoLogin() != null
								&& member.getIsAutoLogin() > 0) {
							loginedmember = member;
							// In this layout the findpwbutton is relabelled when an auto-login
							// member is found.
							Button regbut = (Button) newLayout.findViewById(R.id.findpwbutton);
							regbut.setText("重新登录");
							break;
						} else {
							if (member.getRememberpassw() != null
									&& member.getRememberpassw() > 0) {
								rememberInfo = member;
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static UserInfo getInstance() {
		return instance;
	}

	/**
	 * The name of the member who is logged in (the stored member), "visitor" when nobody is.
	 */
	public static String loginedName() {
		// The service is looked up on every call, so this works even before any UserInfo exists.
		MemberEntity member = ((IUserService) Regeditor.getInstance().getService(IUserService.class)).getMember();
		if(member == null)return IUserService.VISITOR;
		else return member.getName();
	}

	/**
	 * The flag is cleared in the same call that sets it, so it only blocks calls made while
	 * startActivity is running; if startActivity throws, the flag stays true and every later click
	 * is ignored.
	 */
	private boolean isOpeing = false;

	public void showClickView(Class<?> intenclass) {
		if (!isOpeing) {
			isOpeing = true;
			Intent intent = new Intent();
			// The panel view's context is used to build the intent, but the launch goes through
			// the main activity instance.
			intent.setClass(this.getView().getContext(), intenclass);
			SunGodActivity.getInstance().startActivity(intent);
			isOpeing = false;
		}
	}
	@Override
	public LinearLayout getView() {
		return newLayout;
	}


	public MemberEntity getRememberInfo() {
		return rememberInfo;
	}


	@Override
	public void destroy() {
	}

	/**
	 * 更新搜索列表
	 */
	@Override
	public void updateSearchView(){}



	@Override
	public int getUICode() {
		return 0;
	}

	/**
	 * 是否允许进行搜索
	 */
	@Override
	public boolean enableSearch() {
		return false;
	}

	public void setReged() {
		
	}

	public MemberEntity getLoginedmember() {
		return loginedmember;
	}

	/**
	 * Stores the member and gives the login button a new label and a handler that opens the login
	 * screen directly, without the isOpeing check; the button's visibility is not changed here.
	 */
	public void setLoginedmember(MemberEntity loginedmember) {
		this.loginedmember = loginedmember;
		Button regbut = (Button) newLayout.findViewById(R.id.memberloginbut);
		regbut.setText("重新登录");
		regbut.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserInfo.this.getView().getContext(), UserLoginActivity.class);
				SunGodActivity.getInstance().startActivity(intent);
			}
		});
	}
}
