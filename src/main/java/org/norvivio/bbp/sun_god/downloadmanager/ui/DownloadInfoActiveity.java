/*
 * Screen for the download list: the view built by DownloadInfo becomes the whole content, and its
 * top-bar back button closes the screen.
 */
package org.norvivio.bbp.sun_god.downloadmanager.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import org.norvivio.bbp.sun_god.R;

/**
 * 我的下载页面，承载DownloadInfo。后退按钮关闭界面。
 */
public class DownloadInfoActiveity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadInfo downinfo = new DownloadInfo(this);
		this.setContentView(downinfo.getView());
		// The button is looked up in the DownloadInfo view, so that view's layout must contain
		// backbut.
		downinfo.getView().findViewById(R.id.backbut).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.download_info_activeity, menu);
		return true;
	}
}
