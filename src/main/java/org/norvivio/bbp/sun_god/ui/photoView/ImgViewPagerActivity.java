/*
 * Base for picture pager screens; it only removes the title bar and leaves layout and pager
 * creation to subclasses.
 */
package org.norvivio.bbp.sun_god.ui.photoView;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

/**
 * 图片翻页浏览界面的基类。子类在onCreate里设置布局并创建mViewPager，这里不设置内容视图，
 * 所以子类在super.onCreate之后仍可以请求窗口特性。
 */
public class ImgViewPagerActivity extends Activity {

	/**
	 * Assigned by subclasses; null until they do.
	 */
	protected ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏，图片界面自带顶部栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
