/*
 * View helpers: one sets up the shared bottom bar found inside a view, one flips visibility, and
 * the width helpers compute pixel sizes from the device's display metrics.
 */
package org.norvivio.bbp.sun_god.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.userinfo.helpInfo.HelpInfoActivity;
import org.norvivio.bbp.sun_god.userinfo.ui.LeaveMessageActivity;

public class ViewUtil {

	/**
	 * 底部公共栏(bottomct, 在view内查找): favorite/share决定收藏、分享按钮是否显示(点击由各界面自己设置),
	 * 留言和帮助按钮在这里设置.
	 */
	public static void setSecondListhener(View view, boolean favorite, boolean share) {
		View bar = view.findViewById(R.id.bottomct);
		// A view without the bar is left untouched.
		if (bar == null) {
			return;
		}
		// GONE rather than INVISIBLE, so hidden buttons take no room in the bar.
		bar.findViewById(R.id.favoritebut).setVisibility(favorite ? View.VISIBLE : View.GONE);
		bar.findViewById(R.id.sharedbut).setVisibility(share ? View.VISIBLE : View.GONE);
		bar.findViewById(R.id.sendmsgbut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked button's context starts the activity, so no Context has to be kept.
				start(v.getContext(), LeaveMessageActivity.class);
			}
		});
		bar.findViewById(R.id.helpbut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start(v.getContext(), HelpInfoActivity.class);
			}
		});
	}

	private static void start(Context c, Class<?> cls) {
		c.startActivity(new Intent(c, cls));
	}

	/**
	 * 显示与隐藏(GONE)之间切换.
	 */
	public static void toggle(View v) {
		// INVISIBLE counts as not visible, so it switches to VISIBLE.
		v.setVisibility(v.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * 屏幕宽度(像素).
	 */
	public static int getScreeWidth() {
		// System resources give the display width without a Context.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕平分成cols列时每列的宽度(像素): 减去列间距spacing和左右边距padding.
	 */
	public static int avgCurrentScreen(int cols, int spacing, int padding) {
		// Example: 720 px wide, 3 columns, spacing 10, padding 15 gives (720 - 20 - 30) / 3 = 223,
		// with integer division dropping the remainder.
		return (getScreeWidth() - spacing * (cols - 1) - padding * 2) / cols;
	}
}
