/*
 * Starts the stub server and SunGodActivity, waits for the welcome screen and news rows, prints
 * each row's title and description, and saves a PNG of the whole window.
 */
package org.norvivio.bbp.sun_god;

import static org.norvivio.bbp.sun_god.TestBackend.waitUntil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The start (README): the stub server and SunGodActivity under Robolectric; prints what the first page
 * shows and saves a screenshot as target/sungod-start.png. Run with `mvn test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		TestBackend.start();
		SunGodActivity activity = Robolectric.buildActivity(SunGodActivity.class).setup().get();
		View welcome = activity.findViewById(R.id.enterloadinginc);
		// The welcome overlay becomes invisible once startup is done, and only then does the news
		// list appear.
		waitUntil("the welcome screen to pass", () -> welcome.getVisibility() == View.INVISIBLE);
		ListView list = (ListView) activity.findViewById(R.id.newsInfoListView);
		waitUntil("news rows", () -> list.getAdapter() != null
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		// This is a fixed two-second wall-clock pause, written as a waitUntil condition, so
		// background image loads can land before the screenshot.
		long images = System.currentTimeMillis() + 2000;
		waitUntil("images", () -> System.currentTimeMillis() > images);

		System.out.println("== " + StartTest.title(activity, activity.getViewPager().getCurrentItem()));
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.newstitle)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.newsdesc)).getText());
		}

		View root = activity.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size. NATIVE graphics mode makes drawing
		// produce real pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/sungod-start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
