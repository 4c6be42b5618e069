/*
 * Only interception is wrapped; normal pager touch handling is unchanged.
 */
package org.norvivio.bbp.sun_god.ui.photoView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * 图片浏览用的ViewPager：缩放控件的多点触摸会让ViewPager抛出IllegalArgumentException，这里吞掉该异常。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Not intercepting leaves the event with the child view, so the pinch goes on.
			return false;
		}
	}
}
