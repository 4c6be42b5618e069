/*
 * Drives the main screen's news page and its enter-company page in Robolectric against the stub
 * backend that TestBackend starts. The tests check the news rows, the carousel, paging, pull
 * refresh, category filtering, the detail screens and their favourite and share buttons. setUp
 * builds a fresh SunGodActivity for every test. The helpers unwrap the news list's header adapter,
 * tap rows and read the Intent each tap starts, whose "paramentity" extra carries the entity.
 * Asynchronous loads are awaited with waitUntil, not fixed sleeps, and any stub record a test
 * alters is put back in a finally block because the backend's data is shared between tests.
 */
package org.norvivio.bbp.sun_god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.norvivio.bbp.sun_god.TestBackend.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvivio.bbp.sun_god.activity.NewLoginActivity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.ebpa.ui.DirActivity;
import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.imgsSee.ui.ImageShowActivity;
import org.norvivio.bbp.sun_god.newsInfo.adaptors.NewsItemApdaptor;
import org.norvivio.bbp.sun_god.newsInfo.adaptors.NewsItemApdaptor_v1;
import org.norvivio.bbp.sun_god.cache.MemoryCache;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.model.NewestEntity;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;
import org.norvivio.bbp.sun_god.newsInfo.service.EnterApolloService;
import org.norvivio.bbp.sun_god.newsInfo.service.INewsService;
import org.norvivio.bbp.sun_god.newsInfo.service.NewestService;
import org.norvivio.bbp.sun_god.newsInfo.service.NewsService;
import org.norvivio.bbp.sun_god.newsInfo.ui.EnterApolloDetailActivity;
import org.norvivio.bbp.sun_god.newsInfo.ui.NewsDetailActivity;
import org.norvivio.bbp.sun_god.newsInfo.ui.NewsInfo;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.product.ui.ProductImgShowActivityV2;
import org.norvivio.bbp.sun_god.shared.dao.ISharedDao;
import org.norvivio.bbp.sun_god.ui.imgScroll.ImageScrollViewPager;
import org.norvivio.bbp.sun_god.ui.UTableView;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.ui.PlayVideoActivity;
import org.norvivio.bbp.sun_god.videoSee.ui.VideoDetailInfoActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

/** News (page 0), opening its items, the news detail, and the enter-company page with its detail (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * The screen under test, rebuilt by setUp for each test; the offline carousel test replaces it
	 * with one built without a network.
	 */
	private SunGodActivity activity;
	/**
	 * Base URL of the stub backend as the app sees it; expected image, video and share URLs are
	 * built on it, so the assertions follow whatever address the backend got.
	 */
	private String server;

	@Before
	public void setUp() throws Exception {
		// Started before the activity is built, so the activity's first requests already reach the
		// stub; later calls to TestBackend.start() in this class hand back the same running
		// server, whose records tests then look up and change.
		TestBackend.start();
		// Robolectric's windows start out of touch mode (a phone is in it once touched); out of it
		// the news list selects its first row and the pull header above it is not laid out.
		((Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry").getMethod("getInstrumentation")
				.invoke(null)).setInTouchMode(true);
		// setup() runs the activity through create, start and resume, which begins the first news
		// load.
		activity = Robolectric.buildActivity(SunGodActivity.class).setup().get();
		server = ConfigEntity.getInstance().server;
	}

	/**
	 * Waits both for the adapter to be set and for the wrapped adapter to hold rows, because the
	 * outer adapter counts the header views even before any news arrive.
	 */
	private ListView newsList() {
		ListView list = (ListView) activity.findViewById(R.id.newsInfoListView);
		waitUntil("news rows", () -> list.getAdapter() != null && rows(list).getCount() > 0);
		return list;
	}

	private static ListAdapter rows(ListView list) {
		// The list's adapter is a HeaderViewListAdapter (pull header and carousel header), so
		// positions 0..n-1 here are news items only; the cast fails if the list was never given
		// headers.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Linear search by title; it throws instead of returning -1 so a missing row fails the test
	 * with the title in the message.
	 */
	private static int indexOf(ListAdapter a, String title) {
		for (int i = 0; i < a.getCount(); i++)
			if (title.equals(((MultNews) a.getItem(i)).getTitle())) return i;
		throw new AssertionError("no row " + title);
	}

	/** Taps the news row with this title and returns the screen it starts. */
	private Intent open(ListView list, String title) {
		ListAdapter a = rows(list);
		// Builds a fresh row view for that position instead of using one on screen, and relies on
		// getView setting the click listener on it.
		a.getView(indexOf(a, title), null, list).performClick();
		// getNextStartedActivity removes the intent it returns, so every call consumes one start;
		// it returns null when nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The carousel, in the list's second header (the first is the pull header). */
	private static ImageScrollViewPager carousel(ListView list) {
		// Position 1 of the outer adapter is the second header view; its first child is the
		// carousel pager.
		return (ImageScrollViewPager) ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0);
	}

	private static void scrollToBottom(AbsListView v) {
		// Reports first visible 0, one visible and one in total, so the last visible row is the
		// last row, then an idle state; this pair is what the list takes as reaching the end and
		// asking for the next page.
		AbsListView.OnScrollListener l = shadowOf(v).getOnScrollListener();
		l.onScroll(v, 0, 1, 1);
		l.onScrollStateChanged(v, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A downward drag from the top of the list, far enough to release into a refresh. */
	private static void pull(View v) {
		// Each pair is an action and a y coordinate with x fixed at 10; the drag runs from y 10 to
		// 900, 890 px downward, with small steps first so the list sees a drag starting at its
		// top.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 120 },
				{ MotionEvent.ACTION_MOVE, 180 }, { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } };
		for (int[] m : moves)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 10, m[1], 0));
	}

	private static <T> T extra(Intent i, Class<?> screen) {
		// The target screen is checked before the extra is read; the unchecked cast only fails
		// where the caller uses the result as the wrong type.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		T t = (T) i.getSerializableExtra("paramentity");
		return t;
	}

	@Test
	public void newestNewsRowsCarouselPagingRefreshAndMembersOnly() {
		ListView list = newsList();
		ListAdapter rows = rows(list);
		// The newest news come 20 to a page; the second page in the stub adds 5 more, giving the
		// 25 awaited below.
		assertEquals(20, rows.getCount());
		View first = rows.getView(0, null, list);
		assertEquals("公司举办夏季健康讲座", text(first, R.id.newstitle));
		assertEquals("营养专家走进社区，讲解夏季饮食与作息，现场座无虚席。", text(first, R.id.newsdesc));
		// the date label shows on the first row of each day only
		assertEquals("6/12", text(first, R.id.dateCategoryBut));
		// The second row falls on the same day as the first, so its date label is hidden as
		// INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, rows.getView(1, null, list).findViewById(R.id.dateCategoryBut).getVisibility());
		// The members-only marker is GONE on an ordinary row and VISIBLE only on the members-only
		// item checked next.
		assertEquals(View.GONE, first.findViewById(R.id.dateOnlyMember).getVisibility());
		View member = rows.getView(indexOf(rows, "会员专享：四季养生食谱"), null, list);
		assertEquals(View.VISIBLE, member.findViewById(R.id.dateOnlyMember).getVisibility());
		ImageView thumb = (ImageView) first.findViewById(R.id.newspreimg);
		// Thumbnails load asynchronously from the stub server, so the drawable is null until the
		// load completes.
		waitUntil("the thumbnail", () -> thumb.getDrawable() != null);

		ImageScrollViewPager carousel = carousel(list);
		// Four items are marked for the top, and the carousel starts on the first of them.
		assertEquals(4, carousel.getImgViews().size());
		assertEquals("公司举办夏季健康讲座", carousel.getActiveImgObj().getTitle());

		scrollToBottom(list);
		waitUntil("the second page", () -> rows.getCount() == 25);
		// A pull refresh reloads only the first page, so the count drops from 25 back to 20.
		pull(list);
		waitUntil("the refreshed first page", () -> rows.getCount() == 20);

		// The row view made before the refresh still carries its listener; with no user logged in,
		// the click shows a login prompt instead of opening the item.
		member.performClick();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录后才能查看", shadowOf(login).getTitle().toString());
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted to the main looper, which includes starting the
		// login screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NewLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void categoryPanelFiltersNewsAndItsFirstEntryGoesBack() {
		ListView list = newsList();
		// Opens the category panel; for the news page it lists 5 entries, the first named
		// modelNames[0].
		activity.toggleSearchView();
		ListView search = (ListView) activity.findViewById(R.id.searchListView);
		waitUntil("the categories", () -> search.getAdapter() != null && search.getAdapter().getCount() == 5);
		assertEquals(activity.modelNames[0], text(search.getAdapter().getView(0, null, search), R.id.categoryName));
		View health = search.getAdapter().getView(3, null, search);
		assertEquals("健康知识", text(health, R.id.categoryName));
		health.performClick();
		// The category at panel position 3 has 8 news in the stub, and its first row is the
		// members-only item.
		waitUntil("the category's news", () -> rows(list).getCount() == 8);
		assertEquals("会员专享：四季养生食谱", ((MultNews) rows(list).getItem(0)).getTitle());

		activity.toggleSearchView();
		// Panel entry 0 leaves the category and brings back the full newest list of 20.
		search.getAdapter().getView(0, null, search).performClick();
		waitUntil("the newest news", () -> rows(list).getCount() == 20);
		assertEquals("公司举办夏季健康讲座", ((MultNews) rows(list).getItem(0)).getTitle());
	}

	@Test
	public void rowsAndCarouselOpenTheScreenTheirKindNames() {
		ListView list = newsList();
		// The items of each kind are spread over both pages, so the second page is loaded before
		// open() looks them up by title.
		scrollToBottom(list);
		waitUntil("the second page", () -> rows(list).getCount() == 25);

		MultNews news = extra(open(list, "公司举办夏季健康讲座"), NewsDetailActivity.class);
		assertEquals("n1", news.getId());
		Intent research = open(list, "研发中心发布年度研究报告");
		assertEquals("n17", NewsTest.<MultNews>extra(research, NewsDetailActivity.class).getId());
		// Research news open the same detail screen but carry the flag as the string "1".
		assertEquals("1", research.getStringExtra("isResearch"));
		VideoEntity video = extra(open(list, "公司宣传片：健康每一天"), VideoDetailInfoActivity.class);
		assertEquals("v1", video.getId());
		assertEquals(server + "/videounit/videos/v1.mp4", video.getVideourl());
		// the cover's big-image URL names the image itself (NewestEntity:80)
		assertEquals(server + "/newestunit/newest?mname=findImgForMobil&id=nw20&mediaPath=blue.png", video.getMediaPath());
		assertEquals("p1", NewsTest.<ProductEntity>extra(open(list, "新品上市：活力口服液"), ProductImgShowActivityV2.class).getId());
		assertEquals("i1", NewsTest.<ImageSeeEntity>extra(open(list, "图说健康讲座现场"), ImageShowActivity.class).getId());
		PictureAlbumEntity book = extra(open(list, "电子书：家庭健康手册"), DirActivity.class);
		PictureAlbumEntity album = extra(open(list, "产品图册2024版"), DirActivity.class);
		// The e-book and the album open the same DirActivity and differ only in dataType, 1 and 2.
		assertEquals("a1 1 a2 2", book.getId() + " " + book.getDataType() + " " + album.getId() + " " + album.getDataType());

		// A tap on the carousel opens its active item, which is still the first one, n1.
		tap(carousel(list));
		assertEquals("n1", NewsTest.<MultNews>extra(shadowOf(activity).getNextStartedActivity(), NewsDetailActivity.class).getId());
	}

	private static void tap(ImageScrollViewPager carousel) {
		// Down at time 0 and up at time 10 on the same point give the pager a tap with no drag,
		// which the carousel treats as a click on the current image.
		carousel.getViewpager().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		carousel.getViewpager().onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void aRefreshThatChangesTheCarouselShowsItsFirstItemWhichATapOpens() {
		ListView list = newsList();
		ImageScrollViewPager carousel = carousel(list);
		ViewPager pager = carousel.getViewpager();
		// Moves to the last of the four pages first, so the test can see that the refresh resets
		// the pager to page 0.
		pager.setCurrentItem(3);
		// Setting isShowTop to 0 on nw1 takes it out of the carousel, so the refresh brings 3
		// items instead of 4; the record is shared, hence the finally.
		Map<String, Object> first = TestBackend.start().find("newest", "id", "nw1");
		first.put("isShowTop", 0L);
		try {
			pull(list);
			waitUntil("the new carousel", () -> carousel.getImgViews().size() == 3);
		} finally {
			first.put("isShowTop", 1L);
		}
		assertEquals(0, pager.getCurrentItem());
		// The new first image view must be attached to the pager, not only held in the carousel's
		// list.
		assertTrue(pager.indexOfChild(carousel.getImgViews().get(0)) >= 0);
		// Child 1 of the text layout is the title label, which must show the new first item, n2's
		// title.
		assertEquals("新口服液生产线正式投产", ((TextView) carousel.getTextandBacklayout().getChildAt(1)).getText().toString());
		tap(carousel);
		assertEquals("n2", NewsTest.<MultNews>extra(shadowOf(activity).getNextStartedActivity(), NewsDetailActivity.class).getId());
		// Moving to page 1 changes the label to that page's title, here a video.
		pager.setCurrentItem(1);
		assertEquals("公司宣传片：健康每一天", ((TextView) carousel.getTextandBacklayout().getChildAt(1)).getText().toString());
	}

	@Test
	public void newsDetailShowsTheArticleAndKeepsFavouriteAndShare() throws Exception {
		Intent open = open(newsList(), "公司举办夏季健康讲座");
		// Builds the detail screen with the very Intent the row tap started.
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		waitUntil("the article", () -> text(detail.getWindow().getDecorView(), R.id.newsDetailTitle).equals("公司举办夏季健康讲座"));
		assertEquals("2024-06-12 09:30:00", text(detail.getWindow().getDecorView(), R.id.datetext));
		// The article is shown with loadDataWithBaseURL; its relative image path must come out
		// prefixed with the server and /FileLocal/.
		String html = shadowOf((WebView) detail.findViewById(R.id.newsContentWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("营养专家走进社区") && html.contains("src=\"" + server + "/FileLocal/green.png\""));

		detail.findViewById(R.id.favoritebut).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		FavoriteEntity news = new FavoriteEntity();
		news.setCategory(IFavoriteDao.NEWS);
		// Reads back the stored favourites of category NEWS through the DAO registered in
		// Regeditor; the first one must be this article.
		assertEquals("公司举办夏季健康讲座", ((IFavoriteDao) Regeditor.getInstance().getDao(IFavoriteDao.class)).findLis(news).get(0).getTitle());

		detail.findViewById(R.id.sharedbut).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The shared text must end with the article's page path, /newspage/n1.html.
		assertShared(detail, "/newspage/n1.html");
		assertEquals("公司举办夏季健康讲座", ((ISharedDao) Regeditor.getInstance().getDao(ISharedDao.class)).findLiShareds(null).get(0).getTitle());
	}

	private static void assertShared(Activity a, String url) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, and the shared text sits in that
		// inner intent.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.endsWith(url));
	}

	private View enterPage() {
		// Pages of the main pager carry the tag "indexv_" plus their index; page 1 is looked up by
		// tag only once the switch has produced it.
		activity.getViewPager().setCurrentItem(1);
		waitUntil("the enter-company page", () -> activity.getViewPager().findViewWithTag("indexv_1") != null);
		return activity.getViewPager().findViewWithTag("indexv_1");
	}

	@Test
	public void enterCompanyGridPagesFiltersAndPlaysTheTopVideo() {
		View page = enterPage();
		GridView grid = (GridView) page.findViewById(R.id.enterApolloListView);
		// The company articles also come 20 to a page; the second page adds 6, giving 26.
		waitUntil("the articles", () -> grid.getAdapter().getCount() == 20);
		assertEquals("公司简介", text(grid.getAdapter().getView(0, null, grid), R.id.videocolumntitle));
		ImageView cover = (ImageView) page.findViewById(R.id.topimg);
		waitUntil("the top video's cover", () -> cover.getDrawable() != null);
		scrollToBottom(grid);
		waitUntil("the second page", () -> grid.getAdapter().getCount() == 26);

		activity.toggleSearchView();
		ListView search = (ListView) activity.findViewById(R.id.searchListView);
		waitUntil("the categories", () -> search.getAdapter() != null && search.getAdapter().getCount() == 5);
		// On page 1 the panel's first entry is modelNames[1] instead of the news name.
		assertEquals(activity.modelNames[1], text(search.getAdapter().getView(0, null, search), R.id.categoryName));
		View history = search.getAdapter().getView(2, null, search);
		assertEquals("发展历程", text(history, R.id.categoryName));
		history.performClick();
		waitUntil("the category's articles", () -> grid.getAdapter().getCount() == 7);

		// The play button plays the top video inline with the VideoView pointed at v1's URL; the
		// full-screen button then starts PlayVideoActivity with the same video.
		page.findViewById(R.id.playbut).performClick();
		VideoView player = (VideoView) page.findViewById(R.id.sungodvideoView);
		assertEquals(server + "/videounit/videos/v1.mp4", shadowOf(player).getVideoURIString());
		page.findViewById(R.id.fullPlaybut).performClick();
		VideoEntity video = extra(shadowOf(activity).getNextStartedActivity(), PlayVideoActivity.class);
		assertEquals("v1", video.getId());
		// After going full screen the inline VideoView is no longer in the page.
		assertEquals(null, page.findViewById(R.id.sungodvideoView));
	}

	@Test
	public void theTableAdapterShowsEachRowsOwnImage() {
		ListAdapter rows = rows(newsList());
		// UTableView is built directly on the first two news rows and a throwaway ListView,
		// outside the news page.
		UTableView table = new UTableView(activity, new ArrayList<MultNews>(Arrays.asList((MultNews) rows.getItem(0), (MultNews) rows.getItem(1))), new ListView(activity));
		ImageView first = (ImageView) table.getView(0, null, null).findViewById(R.id.newspreimg);
		ImageView second = (ImageView) table.getView(1, null, null).findViewById(R.id.newspreimg);
		waitUntil("both images", () -> loaded(first) && loaded(second));
	}

	private static boolean loaded(ImageView v) {
		// A width of 64 singles out images from the stub server, so a placeholder or a wrong image
		// does not count as loaded.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null
				&& ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 64;
	}

	@Test
	public void enterCompanyPagesAgainAfterAPullRefresh() {
		GridView grid = (GridView) enterPage().findViewById(R.id.enterApolloListView);
		waitUntil("the articles", () -> grid.getAdapter().getCount() == 20);
		// A pull refresh brings the grid back to the first 20, after which paging must work again:
		// 26 after one scroll and the end-of-list toast after the next.
		pull(grid);
		waitUntil("the refresh", () -> grid.getAdapter().getCount() == 20);
		scrollToBottom(grid);
		waitUntil("the second page after the refresh", () -> grid.getAdapter().getCount() == 26);
		scrollToBottom(grid);
		waitUntil("the end of the list", () -> "没有更多信息".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void enterCompanyDetailShowsImageArticleAndShares() {
		GridView grid = (GridView) enterPage().findViewById(R.id.enterApolloListView);
		waitUntil("the articles", () -> grid.getAdapter().getCount() == 20);
		// Grid position 1 is the article opened and checked by title below.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("创业起步", NewsTest.<MultNews>extra(open, EnterApolloDetailActivity.class).getTitle());
		EnterApolloDetailActivity detail = Robolectric.buildActivity(EnterApolloDetailActivity.class, open).setup().get();
		assertEquals("创业起步", text(detail.getWindow().getDecorView(), R.id.newsDetailTitle));
		WebView web = (WebView) detail.findViewById(R.id.enterapollowebview);
		waitUntil("the article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// the article's images get the server prefix
		assertTrue(html, html.contains("从一间小厂房起步") && html.contains("src=\"" + server + "/FileLocal/gray.png\""));
		ImageView top = (ImageView) detail.findViewById(R.id.topimgview);
		waitUntil("the top image", () -> top.getDrawable() != null);

		detail.findViewById(R.id.sharedbut).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The share text ends with the page of n21, the id of the article at grid position 1.
		assertShared(detail, "/newspage/n21.html");
	}

	@Test
	public void dateLabelsSayTodayAndYesterday() {
		// NewestService.cdate is static and so shared by every test in the process; it is cleared
		// so this test does not start from a value an earlier test left.
		NewestService.cdate = null;
		Calendar c = Calendar.getInstance();
		MultNews today = new MultNews();
		today.setDateCategory(c.getTime());
		// One day back from now makes the second item yesterday's, whatever the time of day.
		c.add(Calendar.DATE, -1);
		MultNews yesterday = new MultNews();
		yesterday.setDateCategory(c.getTime());
		assertEquals("今天 昨天", today.getDcStr() + " " + yesterday.getDcStr());
	}

	@Test
	public void imageArrivingForARowWithoutImageViewIsDropped() throws Exception {
		MultNews n = new MultNews();
		n.setTitle("t");
		NewsItemApdaptor a = new NewsItemApdaptor(activity, new ArrayList<MultNews>());
		a.addNews(new ArrayList<MultNews>(Collections.singletonList(n)));
		AsynImageLoader.ImageCallback[] callback = new AsynImageLoader.ImageCallback[1];
		// The loader is replaced by one that only records the callback, so the test decides when
		// and how the image arrives.
		a.synloader = new AsynImageLoader() {
			@Override
			public void loadImageAsyn(int index, String url, ImageCallback cb, boolean memory) {
				callback[0] = cb;
			}
		};
		Object holder = a.getView(0, null, null).getTag();
		// The row holder has a public field img; it is set to null by reflection before the image
		// is delivered, and the test passes if delivery throws nothing.
		Field img = holder.getClass().getField("img");
		img.setAccessible(true);
		img.set(holder, null);
		callback[0].loadImage(0, "", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
	}

	// Issue 28 (news): opening entries, the row adaptors, category sorting, the detail's loading, paging and searches.

	@Test
	public void anEntryOfAnUnknownKindOpensNothingAndAnHttpsOneOpensItsPage() {
		NewestEntity adv = new NewestEntity();
		adv.setDcategory(NewsCategory.ADV);
		// An ADV entry starts no screen at all.
		NewsInfo.showNewsDetail(activity, adv);
		assertNull(shadowOf(activity).getNextStartedActivity());
		NewestEntity page = new NewestEntity();
		page.setSharedUrl("https://example.org/n1.html");
		// An entry with an https shared URL gets a detail intent whose entity keeps that URL.
		Intent open = NewsInfo.getDetialShowIntent(activity, page);
		assertEquals("https://example.org/n1.html", NewsTest.<MultNews>extra(open, NewsDetailActivity.class).getSharedUrl());
	}

	/** The adaptor with its image loads held back: position to callback. */
	private static Map<Integer, AsynImageLoader.ImageCallback> heldImages(NewsItemApdaptor a) {
		// Callbacks are kept by position; a later request for the same position replaces the
		// earlier one.
		Map<Integer, AsynImageLoader.ImageCallback> held = new HashMap<Integer, AsynImageLoader.ImageCallback>();
		a.synloader = new AsynImageLoader() {
			@Override
			public void loadImageAsyn(int index, String url, ImageCallback cb, boolean memory) {
				held.put(index, cb);
			}
		};
		return held;
	}

	private static Bitmap shown(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.newspreimg)).getDrawable()).getBitmap();
	}

	@Test
	public void anAdaptorBuiltWithRowsShowsTheirDateLabel() {
		MultNews n = new MultNews();
		n.setDateCategory(new java.util.Date());
		// The rows are passed to the constructor rather than through addNews, and the first row
		// must still show its date label.
		NewsItemApdaptor a = new NewsItemApdaptor(activity, new ArrayList<MultNews>(Arrays.asList(n, new MultNews())));
		// Holding the image loads back keeps the test from fetching anything.
		heldImages(a);
		assertEquals(View.VISIBLE, a.getView(0, null, null).findViewById(R.id.dateCategoryBut).getVisibility());
	}

	@Test
	public void aReusedRowKeepsTheImageOfItsNewItem() {
		NewsItemApdaptor a = new NewsItemApdaptor(activity, new ArrayList<MultNews>());
		a.addNews(new ArrayList<MultNews>(Arrays.asList(new MultNews(), new MultNews())));
		Map<Integer, AsynImageLoader.ImageCallback> held = heldImages(a);
		// The row made for position 0 is reused for position 1, as a scrolling list does.
		View row = a.getView(0, null, null);
		a.getView(1, row, null);
		Bitmap second = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// The images arrive out of order: position 1's first, then position 0's late one, which
		// must not replace the 2x2 bitmap now shown.
		held.get(1).loadImage(1, "", second);
		held.get(0).loadImage(0, "", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		assertSame(second, shown(row));
	}

	/** Two items whose thumbnails (on the stub server) no earlier load has cached. */
	private MultNews[] twoUncachedImages() {
		MultNews[] n = { new MultNews(), new MultNews() };
		for (int i = 0; i < 2; i++) {
			// System.nanoTime() in the query makes each URL new, so the MemoryCache singleton,
			// shared across tests, has no entry for it yet.
			n[i].setSmollImgPath(server + "/FileLocal/" + (i == 0 ? "red" : "blue") + ".png?t=" + System.nanoTime());
			n[i].setDescription("");
		}
		return n;
	}

	@Test
	public void eachRowOfTheFirstAdaptorGetsItsOwnImage() {
		MultNews[] n = twoUncachedImages();
		NewsItemApdaptor_v1 a = new NewsItemApdaptor_v1(activity, new ArrayList<MultNews>(Arrays.asList(n)));
		View first = a.getView(0, null, null);
		View second = a.getView(1, null, null);
		MemoryCache cache = MemoryCache.getInstance(activity);
		// Compares by identity with the cached bitmap, so each row must show exactly the image
		// stored under its own item's URL.
		waitUntil("both rows' images", () -> shown(first) == cache.getBitmapFromCache(n[0].getSmollImgPath())
				&& shown(second) == cache.getBitmapFromCache(n[1].getSmollImgPath()));
	}

	@Test
	public void aReusedRowOfTheFirstAdaptorKeepsItsNewItemsImage() throws Exception {
		MultNews[] n = twoUncachedImages();
		MemoryCache cache = MemoryCache.getInstance(activity);
		Bitmap second = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// The second item's image is cached up front, so the reused row can show it at once while
		// the first item's download is still running.
		cache.addBitmapToCache(n[1].getSmollImgPath(), second);
		NewsItemApdaptor_v1 a = new NewsItemApdaptor_v1(activity, new ArrayList<MultNews>(Arrays.asList(n)));
		View row = a.getView(0, null, null);
		a.getView(1, row, null);
		waitUntil("the first item's image", () -> cache.getBitmapFromCache(n[0].getSmollImgPath()) != null);
		// Gives the first item's finished download time to post its result, then runs the main
		// looper, so a late delivery to the reused row would happen before the assertion.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(second, shown(row));
	}

	@Test
	public void categoriesSortWhenALaterOneHasNoOrder() {
		NewsCategory first = new NewsCategory();
		first.setOrderIndex(1);
		List<NewsCategory> categories = new ArrayList<NewsCategory>(Arrays.asList(first, new NewsCategory()));
		// The second category has no order set; sorting must still work and keep the ordered one
		// first.
		NewsCategory.sortCategoryLis(categories);
		assertSame(first, categories.get(0));
	}

	@Test
	public void aNewsDetailOpenedWithoutItsServiceClosesTheLoadingDialog() {
		MultNews n1 = new MultNews();
		n1.setId("n1");
		// Kept so the finally block can put the registered news service back for later tests.
		Object service = Regeditor.getInstance().getService(INewsService.class);
		Regeditor.getInstance().regService(INewsService.class, null); // as in a process a notification starts
		try {
			Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("paramentity", n1)).setup();
			// Only the dialog having been created is checked here, since it may already be closed.
			assertNotNull(ShadowDialog.getLatestDialog()); // the failed load may already have closed it
			waitUntil("the loading dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Regeditor.getInstance().regService(INewsService.class, service);
		}
	}

	@Test
	public void theSecondPageOfTheNewestStartsAfterTheFirst() {
		// Page index 1 with size 20 must skip the first 20 of 25, leaving 5.
		assertEquals(5, new NewestService().findNews(new NewestEntity(), 1, 20).size());
	}

	@Test
	public void theSecondPageOfCompanyArticlesByPostStartsAfterTheFirst() {
		MultNews company = new MultNews();
		company.category = new NewsCategory();
		company.category.setName("走进太阳神");
		// The company category has 26 articles, so its second page holds 6.
		assertEquals(6, new EnterApolloService().findNewsbyPost(company, 1, 20).size());
	}

	/** Runs the search while a stub record's field holds a value with a space, as a user's words may. */
	private static <T> List<T> whileSpaced(String table, String id, String field, String value, Callable<List<T>> search) throws Exception {
		Map<String, Object> record = TestBackend.start().find(table, "id", id);
		// put returns the previous value, which the finally block writes back.
		Object old = record.put(field, value);
		try {
			return search.call();
		} finally {
			record.put(field, old);
		}
	}

	private static <T extends MultNews> T words(T entity) {
		// Two search words with a space between them, as a user might type.
		entity.keyWords = "健康 讲座";
		return entity;
	}

	@Test
	public void newestSearchWithASpaceFindsTheNews() throws Exception {
		assertEquals(1, whileSpaced("newest", "nw1", "title", "夏季健康 讲座", () -> new NewestService().findNews(words(new NewestEntity()))).size());
	}

	@Test
	public void companySearchWithASpaceFindsTheArticle() throws Exception {
		assertEquals(1, whileSpaced("news", "n1", "title", "夏季健康 讲座", () -> new EnterApolloService().findNews(words(new MultNews()))).size());
	}

	@Test
	public void newsSearchWithASpaceFindsTheNews() throws Exception {
		assertEquals(1, whileSpaced("news", "n1", "title", "夏季健康 讲座", () -> new NewsService().findNews(words(new MultNews()), 0, 20)).size());
	}

	@Test
	public void companyArticlesOfACategoryWhoseNameHasASpace() throws Exception {
		MultNews history = new MultNews();
		history.category = new NewsCategory();
		history.category.setName("发展 历程");
		// Both the category record c92 and the query name contain a space; the category has 7
		// articles.
		assertEquals(7, whileSpaced("newscategories", "c92", "name", "发展 历程", () -> new EnterApolloService().findNews(history, 0, 20)).size());
	}

	// issue 28: the news carousel

	@Test
	public void theCarouselTakesTheSameListAgainWithAnItemMore() {
		ImageScrollViewPager carousel = carousel(newsList());
		ArrayList<MultNews> top = new ArrayList<MultNews>();
		for (String title : new String[] { "甲", "乙" }) {
			MultNews n = new MultNews();
			n.setTitle(title);
			top.add(n);
			// setImgs is called with the same list object after each add, first with one item and
			// then with two; the carousel must rebuild to 2 views.
			carousel.setImgs(top);
		}
		assertEquals(2, carousel.getImgViews().size());
		// The title shows the first item of the list, not the one added last.
		assertEquals("甲", ((TextView) carousel.getTextandBacklayout().getChildAt(1)).getText().toString());
	}

	@Test
	public void aTapOnTheFourthCarouselPageGivesItsImage() {
		ImageScrollViewPager carousel = carousel(newsList());
		View[] tapped = new View[1];
		// The listener receives the tapped image view.
		carousel.setItemclickListener(v -> tapped[0] = v);
		carousel.getViewpager().setCurrentItem(3);
		tap(carousel);
		assertTrue(tapped[0] == carousel.getImgViews().get(3));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xhdpi")
	public void theCarouselTitleHasItsDimensionsSize() {
		TextView title = (TextView) carousel(newsList()).getTextandBacklayout().getChildAt(1);
		// The title's size must equal the dimension resource under xhdpi, within half a pixel.
		assertEquals(activity.getResources().getDimension(R.dimen.scrollimgtextsize), title.getTextSize(), 0.5f);
	}

	@Test
	public void aTapOnTheCarouselLeftEmptyOfflineOpensNothing() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network the activity is rebuilt so it starts offline and its carousel
		// stays empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(SunGodActivity.class).setup().get();
		waitUntil("the pages", () -> activity.getViewPager() != null);
		tap(carousel((ListView) activity.findViewById(R.id.newsInfoListView)));
		// Tapping the empty carousel must start no screen.
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
	}
}
