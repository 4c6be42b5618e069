/*
 * Stand-in for the sliding-menu library (no registry serves it); written for this app, with only the
 * members the app calls. A support-v4 FragmentActivity whose window holds a SlidingMenu: the layout
 * given to setContentView goes in the upper layer, the one given to setBehindContentView in the
 * behind layer. Both are in the window as soon as they are set, so findViewById and fragment
 * transactions reach views in either layer.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
			super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(layoutResID);
	}

	/**
	 * Nothing here checks that both layouts get set, while the library throws in onPostCreate if
	 * either is missing.
	 */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(layoutResID);
	}
}
