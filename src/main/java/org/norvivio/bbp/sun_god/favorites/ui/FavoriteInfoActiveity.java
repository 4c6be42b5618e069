/*
 * Hosts the favorites list as a full-screen activity. It builds a FavoriteInfo with itself as the
 * context, shows that view, and wires the view's back button to finish the activity.
 */
package org.norvivio.bbp.sun_god.favorites.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import org.norvivio.bbp.sun_god.R;

public class FavoriteInfoActiveity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FavoriteInfo favoriteInfo = new FavoriteInfo(this);
		this.setContentView(favoriteInfo.getView());
		favoriteInfo.getView().findViewById(R.id.backbut).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * The menu comes from the download_info_activeity resource.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.download_info_activeity, menu);
		return true;
	}
}
