/*
 * Checks the members-only knowledge page, page 6, against the stub server. Logged-out and
 * unauthorised visitors get a notice; an authorised member gets a list with date labels, a
 * carousel header, load-more paging, pull-to-refresh, a category filter and a detail WebView.
 * start builds SunGodActivity, logged in or not, and caches the page and its PullRefNableListView,
 * which every helper then reads. Tests that add rows to the server's knowledge table remove them
 * in finally, so later reads of the table see the seeded data unchanged.
 */
package org.norvivio.bbp.sun_god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norvivio.bbp.sun_god.TestBackend.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeEntity;
import org.norvivio.bbp.sun_god.knowledge.service.KnowledgeService;
import org.norvivio.bbp.sun_god.knowledge.service.KnowledgeTwoService;
import org.norvivio.bbp.sun_god.knowledge.ui.KnowledgeDetailActivity;
import org.norvivio.bbp.sun_god.ui.PullRefNableListView;
import org.norvivio.bbp.sun_god.ui.imgScroll.ImageScrollViewPagerKnowledge;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;

import stubserver.StubServer;

/** The members-only knowledge library (page 6): list, carousel, paging, categories and the detail page. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	private StubServer server;
	private SunGodActivity main;
	private View page;
	/**
	 * Set by start; every helper other than setUp needs start to have run first.
	 */
	private PullRefNableListView list;

	@Before
	public void setUp() {
		server = TestBackend.start();
	}

	private void start(String memNo, String passw) {
		// A null member number builds the activity with no login. Otherwise startLoggedIn also
		// waits for the auto-login's new session.
		main = memNo == null ? Robolectric.buildActivity(SunGodActivity.class).setup().get()
				: LoginSupport.startLoggedIn(memNo, passw).get();
		waitUntil("the pages", () -> main.getViewPager() != null);
		page = MemberTest.page(main, 6);
		// The list is looked up inside the page view, so tests query the page rather than the
		// whole activity.
		list = (PullRefNableListView) page.findViewById(R.id.lvKnowledges);
	}

	private ListAdapter rows() {
		// The wrapped adapter skips the pull header and the carousel header, so row 0 is the first
		// knowledge item.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private void waitForRows(int n) {
		// Paging and refresh finish asynchronously; polling the wrapped count waits for the list
		// to settle at exactly n rows.
		waitUntil(n + " rows", () -> rows().getCount() == n);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void scrollToTheEnd() {
		// The count is taken from the outer adapter, so headers and footer are included, matching
		// what onScroll expects as the total.
		int n = list.getAdapter().getCount();
		// The first visible item is 0 and the visible count equals the total, so the last item is
		// reported as on screen. The idle state that follows marks the scroll as ended.
		list.onScroll(list, 0, n, n);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger drags the list down from its top (the list takes over the drag from the row it started on). */
	private void pullDown() {
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 pixels from the top, at x 50, and every event reuses t as both down
		// and event time.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// There are 33 moves in 30-pixel steps, 40, 70 and so on to 1000, all on the same x.
		for (int y = 40; y <= 1000; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1000, 0));
	}

	@Test
	public void loggedOutShowsTheNotice() {
		start(null, null);
		assertEquals(View.VISIBLE, page.findViewById(R.id.tvKnowledgeInfoUnlogin).getVisibility());
		assertEquals("请先登录会员", text(page, R.id.tvKnowledgeInfoUnlogin));
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void memberWithoutTheRightSeesTheNoPermissionNotice() {
		start("1002", "654321");
		waitUntil("the notice", () -> "此版块还未给您授权浏览".equals(text(page, R.id.tvKnowledgeInfoUnlogin)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.tvKnowledgeInfoUnlogin).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void listWithDateLabelsAndCarouselLoadsMoreToTheEndAndRefreshes() {
		start("1001", "123456");
		assertEquals(main.modelNames[6], text(page, R.id.topModelName));
		// The first page holds 20 items.
		waitForRows(20);
		assertEquals(View.VISIBLE, list.getVisibility());
		View first = rows().getView(0, null, list), second = rows().getView(1, null, list), third = rows().getView(2, null, list);
		assertEquals("膳食纤维与肠道", text(first, R.id.newstitle));
		assertEquals("膳食纤维与肠道：会员学习资料。", text(first, R.id.newsdesc));
		assertEquals("6/12", text(first, R.id.dateCategoryBut));
		assertEquals(View.VISIBLE, first.findViewById(R.id.dateCategoryBut).getVisibility());
		// The second row's date label is invisible, so only the first row and the third show a
		// label.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.dateCategoryBut).getVisibility());
		assertEquals("6/11", text(third, R.id.dateCategoryBut));
		// the carousel is the list's header after the pull header
		ViewGroup header = (ViewGroup) list.getAdapter().getView(1, null, list);
		assertEquals(3, ((ImageScrollViewPagerKnowledge) header.getChildAt(0)).getImgViews().size());

		scrollToTheEnd();
		// The first load-more adds 3 items, giving 23.
		waitForRows(23);
		// the end of the list: an empty page for a member with the right keeps the list
		scrollToTheEnd();
		// The second scroll brings an empty page. The footer goes, but the list stays visible and
		// the notice hidden.
		waitUntil("the end of the list", () -> list.getFooterViewsCount() == 0);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tvKnowledgeInfoUnlogin).getVisibility());

		pullDown();
		// A pull-down reloads from the first page, so the count drops back to 20.
		waitForRows(20);
	}

	@Test
	public void aRefreshThatBringsANewTopItemShowsItFirstWhichATapOpens() {
		start("1003", "111111");
		waitForRows(20);
		ImageScrollViewPagerKnowledge carousel = (ImageScrollViewPagerKnowledge) ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0);
		ViewPager pager = carousel.getViewpager();
		// The pager is moved off the first image so the assert after the refresh shows the refresh
		// resets it.
		pager.setCurrentItem(1);
		// The row is copied from k1 and changed only in id, title and image, so it sorts and
		// renders like an existing item. Index 0 makes it the newest.
		Map<String, Object> k900 = new HashMap<String, Object>(server.find("knowledge", "id", "k1"));
		k900.put("id", "k900");
		k900.put("title", "新到：秋季养生要点");
		k900.put("mediaPath", "red.png");
		server.table("knowledge").add(0, k900);
		try {
			pullDown();
			waitUntil("the new carousel", () -> carousel.getImgViews().size() == 4);
		} finally {
			// The row is removed even if the wait fails, which keeps the table as seeded for other
			// tests.
			server.table("knowledge").remove(k900);
		}
		// The carousel now holds 4 images, with the new one first, shown, and its title in the
		// caption.
		assertEquals(0, pager.getCurrentItem());
		assertTrue(pager.indexOfChild(carousel.getImgViews().get(0)) >= 0);
		assertEquals("新到：秋季养生要点", ((TextView) carousel.getTextandBacklayout().getChildAt(1)).getText().toString());
		// A down and an up at the same point 10 ms apart is a tap, which opens the current image's
		// item.
		pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pager.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("k900", ((KnowledgeEntity) open.getSerializableExtra("knowledgeparamentity")).getId());
	}

	@Test
	public void categoryPickListsThatCategory() {
		start("1001", "123456");
		waitForRows(20);
		main.findViewById(R.id.categoryBut).performClick();
		ListView categories = (ListView) main.findViewById(R.id.searchListView);
		// The panel fills asynchronously: "全部" and three categories make 4 rows.
		waitUntil("the categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4);
		String[] names = { "全部", "营养知识", "产品培训", "销售技巧" };
		for (int i = 0; i < 4; i++)
			assertEquals(names[i], text(categories.getAdapter().getView(i, null, categories), R.id.categoryName));

		Set<String> kc2 = new HashSet<String>();
		for (Map<String, Object> k : server.table("knowledge"))
			if ("kc2".equals(k.get("categoryId"))) kc2.add((String) k.get("title"));
		// Panel row 2 is the category whose listed rows must all come from kc2.
		categories.getAdapter().getView(2, null, categories).performClick();
		waitForRows(kc2.size());
		for (int i = 0; i < kc2.size(); i++)
			assertTrue(kc2.contains(text(rows().getView(i, null, list), R.id.newstitle)));
	}

	@Test
	public void detailLoadsTheItemsPageWithTheSessionCookie() throws Exception {
		start("1001", "123456");
		waitForRows(20);
		// Row 0 is item k2, which is why the URL below asks for id=k2.
		rows().getView(0, null, list).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(KnowledgeDetailActivity.class.getName(), open.getComponent().getClassName());
		KnowledgeDetailActivity detail = Robolectric.buildActivity(KnowledgeDetailActivity.class, open).setup().get();
		assertEquals("知识库", text(detail.getWindow().getDecorView(), R.id.topModelName));

		String url = ConfigEntity.getInstance().server + "/FIX/kglibunit/kglib?mname=showDetail&id=k2";
		// The WebView's last loaded URL must be the detail page for that item on the configured
		// server.
		assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.wvKnowledgeDetail)).getLastLoadedUrl());
		String cookie = CookieManager.getInstance().getCookie(url);
		// The cookie store must hold the app's current session for that URL, or the page would
		// load without the member's session.
		assertTrue(cookie, cookie.contains("JSESSIONID=" + HttpTool.sessionid));
		// the page as the WebView gets it with that cookie
		URLConnection c = new URL(url).openConnection();
		c.setRequestProperty("Cookie", cookie);
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The "\\A" delimiter makes the Scanner return the whole response as one token.
			String html = s.useDelimiter("\\A").next();
			assertTrue(html, html.contains("<h3>膳食纤维与肠道</h3>") && html.contains("正文为演示内容"));
		}
	}

	private ImageScrollViewPagerKnowledge carousel() {
		return (ImageScrollViewPagerKnowledge) ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0);
	}

	@Test
	public void aKeywordWithSpacesAndAnAmpersandFindsItsItem() throws Exception {
		LoginSupport.login("1003", "111111");
		Map<String, Object> k901 = new HashMap<String, Object>(server.find("knowledge", "id", "k8"));
		k901.put("id", "k901");
		k901.put("title", "钙 & 维生素D");
		server.table("knowledge").add(k901);
		KnowledgeEntity search = new KnowledgeEntity();
		// The keyword contains spaces and an ampersand, and both services must find the item
		// despite them.
		search.keyWords = "钙 & 维生素D";
		try {
			List<KnowledgeEntity> one = new KnowledgeService().findNews(search, 0, 20);
			// findWithTopimgsNews returns an array of lists; element 0 is the list that is
			// checked.
			List<KnowledgeEntity> two = new KnowledgeTwoService().findWithTopimgsNews(search, 0, 20)[0];
			assertEquals("k901 k901", one.get(0).getId() + " " + two.get(0).getId());
			// Each service must return exactly the one match, k901, first.
			assertEquals(2, one.size() + two.size());
		} finally {
			server.table("knowledge").remove(k901);
		}
	}

	@Test
	public void theCarouselTakesTheSameListAgainWithAnItemMore() {
		start(null, null);
		ArrayList<KnowledgeEntity> top = new ArrayList<KnowledgeEntity>();
		for (String title : new String[] { "甲", "乙" }) {
			KnowledgeEntity k = new KnowledgeEntity();
			k.setTitle(title);
			top.add(k);
			// setImgs is called twice with the same growing list: once with one item, then with
			// two. The carousel must end with 2 views, not 3.
			carousel().setImgs(top);
		}
		assertEquals(2, carousel().getImgViews().size());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theCarouselTitleHasItsDimensionsSize() {
		start(null, null);
		TextView title = (TextView) carousel().getTextandBacklayout().getChildAt(1);
		// Under xhdpi the dimension resolves to pixels, and the caption's size must match it
		// within half a pixel.
		assertEquals(main.getResources().getDimension(R.dimen.scrollimgtextsize), title.getTextSize(), 0.5f);
	}

	@Test
	public void aTapOnTheCarouselLeftEmptyOfflineOpensNothing() {
		LoginSupport.login("1003", "111111");
		// The login happens while online; the network is then removed, so the page is built with
		// no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(null, null);
		// Even offline, the list is shown for the logged-in member, with an empty carousel.
		assertEquals(View.VISIBLE, list.getVisibility());
		carousel().getViewpager().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		carousel().getViewpager().onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		// A tap on the empty carousel must start no activity.
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
	}
}
