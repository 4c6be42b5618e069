/*
 * Robolectric tests that drive SunGodActivity against the stub backend that setUp starts, covering
 * the welcome overlay, the first page's news, the side menu, the search panel, the member button
 * and the double Back. start() builds the activity through its whole lifecycle and pumps the main
 * looper until the ViewPager exists, then keeps both in fields. title() finds the pager child
 * tagged with a page index and reads its title, which tests compare with modelNames. Results from
 * worker threads are only ever seen by polling with waitUntil.
 */
package org.norvivio.bbp.sun_god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.norvivio.bbp.sun_god.TestBackend.waitUntil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** The start: welcome screen, the first page's news, the side menu, the member button and Back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private SunGodActivity activity;
	private ViewPager pager;

	@Before
	public void setUp() {
		// Must run before any activity is built so that the app picks up the stub server's
		// address.
		TestBackend.start();
	}

	private void start() {
		// setup() runs create through visible, yet the pager can still be null afterwards, hence
		// the wait.
		activity = Robolectric.buildActivity(SunGodActivity.class).setup().get();
		waitUntil("the pages", () -> activity.getViewPager() != null);
		pager = activity.getViewPager();
	}

	/**
	 * Static so other tests can reuse it; it throws NullPointerException when no pager child
	 * carries the tag yet.
	 */
	static String title(SunGodActivity activity, int page) {
		View v = activity.getViewPager().findViewWithTag("indexv_" + page);
		return ((TextView) v.findViewById(R.id.topModelName)).getText().toString();
	}

	@Test
	public void startShowsWelcomeThenTheNewestNews() {
		// the welcome overlay hides on a 3 s timer that runs from onCreate, so it is looked at right after
		ActivityController<SunGodActivity> controller = Robolectric.buildActivity(SunGodActivity.class).create();
		activity = controller.get();
		View welcome = activity.findViewById(R.id.enterloadinginc);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		assertNotNull(((ImageView) activity.findViewById(R.id.welcomImg)).getDrawable());
		controller.start().postCreate(null).resume().visible();
		waitUntil("the welcome screen to pass", () -> welcome.getVisibility() == View.INVISIBLE);

		ListView list = (ListView) activity.findViewById(R.id.newsInfoListView);
		// Counting past the header and footer rows proves that at least one news row arrived,
		// because the decoration rows alone already give a nonzero count.
		waitUntil("news rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals(activity.modelNames[0], title(activity, 0));
		// the one header row, then the stub server's newest rows, newest first
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View row = rows.getView(0, null, list);
		assertEquals("公司举办夏季健康讲座", ((TextView) row.findViewById(R.id.newstitle)).getText().toString());
	}

	@Test
	public void sideMenuEntriesAndSwipeOpenEachPage() {
		start();
		GridView menu = (GridView) activity.findViewById(R.id.listview_common);
		assertEquals(8, menu.getAdapter().getCount());
		// Walking from the last entry down to 0 makes every click change the page, and it leaves
		// the pager on page 0 for the swipe.
		for (int i = 7; i >= 0; i--) {
			menu.getAdapter().getView(i, null, menu).performClick();
			// A condition that is already true still idles the looper once, so the page change
			// from the click gets to run.
			waitUntil("page", () -> true);
			assertEquals(i, pager.getCurrentItem());
			assertEquals(activity.modelNames[i], title(activity, i));
		}
		swipeLeft(pager);
		waitUntil("the swipe to settle", () -> pager.getCurrentItem() == 1);
		assertEquals(activity.modelNames[1], title(activity, 1));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void sideMenuTextKeepsItsSizeOnADenseScreen() {
		start();
		GridView menu = (GridView) activity.findViewById(R.id.listview_common);
		TextView label = (TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.navItemText);
		// The label must keep exactly the resolved navifontsize pixels at xhdpi, within 0.01.
		assertEquals(activity.getResources().getDimension(R.dimen.navifontsize), label.getTextSize(), 0.01f);
	}

	/**
	 * Ten steps of 6% of the width drag the pager 60% of a page, past halfway, so it settles on
	 * the next page; a zero width would drag nothing.
	 */
	private static void swipeLeft(ViewPager v) {
		assertTrue(v.getWidth() > 0);
		v.beginFakeDrag();
		for (int i = 0; i < 10; i++) {
			v.fakeDragBy(-v.getWidth() * 0.06f);
		}
		v.endFakeDrag();
	}

	@Test
	public void searchPanelIsFilledOnlyWhenAPageOpensIt() {
		start();
		// Idling for 1.5 s of wall-clock time lets the pages' own loads finish, so the null
		// adapter checked next shows that loading alone leaves the panel empty.
		long later = System.currentTimeMillis() + 1500;
		waitUntil("the pages' first loads", () -> System.currentTimeMillis() > later);
		ListView panel = (ListView) activity.findViewById(R.id.searchListView);
		assertNull(panel.getAdapter());
		activity.findViewById(R.id.categoryBut).performClick();
		waitUntil("the news categories", () -> panel.getAdapter() != null);
		assertEquals(activity.modelNames[0], ((TextView) panel.getAdapter().getView(0, null, panel)
				.findViewById(R.id.categoryName)).getText().toString());
	}

	@Test
	public void userButtonOpensTheMemberPage() {
		start();
		activity.findViewById(R.id.userInfoct).performClick();
		waitUntil("page", () -> true);
		assertEquals(7, pager.getCurrentItem());
		assertEquals(activity.modelNames[7], title(activity, 7));
	}

	@Test
	public void backOnceWarnsAndShowsWelcomeTwiceCloses() {
		start();
		// Hiding the overlay first means the Back press below can be seen to show it again.
		activity.findViewById(R.id.enterbut).performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.enterloadinginc).getVisibility());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.enterloadinginc).getVisibility());
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
