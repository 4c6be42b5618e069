/*
 * Base for screens whose layout has a top bar with a back button and a title; subclasses set their
 * layout first, then call the two bar helpers.
 */
package org.norvivio.bbp.sun_god.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.norvivio.bbp.sun_god.R;

/**
 * 二级界面的基类：布局中包含顶部栏（后退按钮backbut和标题topModelName）。
 */
public class BaseActivity extends Activity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * 顶部后退按钮关闭当前界面
	 */
	public void setTopBtuutonCanToBack() {
		// Needs the layout already set: before setContentView, findViewById returns null and this
		// line throws.
		findViewById(R.id.backbut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 设置顶部标题
	 */
	public void setTopTitle(int resId) {
		((TextView) findViewById(R.id.topModelName)).setText(resId);
	}
}
