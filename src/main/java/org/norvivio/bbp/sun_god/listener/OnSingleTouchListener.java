package org.norvivio.bbp.sun_god.listener;

import android.view.View;

/**
 * 单击事件二次过滤监听器.
 * <p class="detail">
 * 功能：单击事件二次过滤监听器。 用法：不需要直接使用.
 * </p>
 * 
 * @ClassName: OnSingleTouchListener
 * 
 */
public interface OnSingleTouchListener {
	/**
	 * 单击回调.
	 * 
	 * @param v
	 */
	public void onSingleTouch(View v);
}
