/*
 * Shows the shared-info view as the whole content of an activity, makes its back button finish the
 * activity, and inflates the download info menu for the options menu.
 */
package org.norvivio.bbp.sun_god.shared.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import org.norvivio.bbp.sun_god.R;

/**我的分享页面
 */
public class SharedInfoActiveity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SharedInfo constructor returns its layout fully built, so setContentView can use it
		// at once.
		final SharedInfo sharedInfo=new SharedInfo(SharedInfoActiveity.this);
		setContentView(sharedInfo.getView());
		/**windows 后退按钮绑定**/
		sharedInfo.getView().findViewById(R.id.backbut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedInfoActiveity.this.finish();
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.download_info_activeity, menu);
		return true;
	}
}
