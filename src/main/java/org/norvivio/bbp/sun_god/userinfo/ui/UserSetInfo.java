/*
 * Builds the settings panel. A sync toggle is saved as "1" or "0" under the ConfigEntity key
 * "syn", and a clear-cache button asks for confirmation before calling the user service. As with
 * the member panel, each construction replaces the static instance, and getInstance(Context)
 * builds one only when none exists.
 */
package org.norvivio.bbp.sun_god.userinfo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.adaptors.BaseUIBase;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class UserSetInfo extends BaseUIBase<NewsCategory> {
	private IUserService userService;
	private static UserSetInfo instance;
	private LinearLayout newLayout = null;
	private ConfigEntity configer = null;
	private MemberEntity loginedmember;
	private MemberEntity rememberInfo;

	public UserSetInfo(Context context) {
		super(context);
		configer = ConfigEntity.getInstance();
		ucontext = context;
		instance = this;
		userService = Regeditor.getInstance().getService(IUserService.class);
		if (newLayout == null) {
			newLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.userset, null);
			
			((TextView) newLayout.findViewById(R.id.topModelName)).setText(SunGodActivity.getInstance().modelNames[7]);
		}

		tb = (ToggleButton) newLayout.findViewById(R.id.setsysnbut);
		tb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already flipped the toggle, so its new checked state is what gets
				// saved.
				configer.setSysConfig(ucontext, "syn", tb.isChecked() ? "1" : "0");
			}
		});
		String cstate = configer.getSysConfig(ucontext, "syn");
		// Because && binds tighter than ||, a missing setting or a valid "1" turns the toggle on;
		// for example "0" leaves it in its layout default state.
		if (cstate == null || StringUtil.isValid(cstate) && "1".equals(cstate)) {
			tb.setChecked(true);
		}

		newLayout.findViewById(R.id.clearcachebut).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(ucontext).setTitle("您确认要清除缓存吗？")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Only the positive button clears the cache; the
														// negative button just dismisses the dialog.
														userService.clearCacheInfo();
													}
												})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {}
												}).show();
					}
				});
	}
	/**
	 * Although declared after the constructor, this initializer runs before the constructor body,
	 * so it does not undo the assignment made there.
	 */
	private ToggleButton tb = null;

	public static UserSetInfo getInstance() {
		return instance;
	}

	public static String loginedName() {
		// Returns "visitor" when no panel exists or its loginedmember is null.
		if(instance == null || instance.loginedmember == null)return "visitor";
		else return instance.loginedmember.getName();
	}

	/**
	 * The constructor itself also sets instance, so a direct new UserSetInfo call replaces the one
	 * that this method returns.
	 */
	public static synchronized UserSetInfo getInstance(Context context) {
		if(instance == null) {
			instance = new UserSetInfo(context);
		}
		return instance;
	}

	@Override
	public LinearLayout getView() {
		return newLayout;
	}

	public MemberEntity getRememberInfo() {
		return rememberInfo;
	}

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

	/**
	 * 更新搜索列表
	 */
	@Override
	public void updateSearchView(){
		
	}


	@Override
	public void destroy() {
	}
	public MemberEntity getLoginedmember() {
		return loginedmember;
	}
}
