/*
 * Tests the e-book and picture-album section: the grid on page 3 of SunGodActivity's pager, its
 * category panel, DirActivity's table of contents with favourite, share and download, and the two
 * viewers EbookShowActivity and PictureAlbumActivity. Tests start the main screen and reach the
 * grid, or open a table of contents through EBPAInfo.showDetailActivity. Each activity Robolectric
 * recorded as started is then built from its intent. Downloaded packages are zip files under
 * sungod/EbookAndAlbums on external storage, and putPackage places one there, fetched straight
 * from the server, so a test can begin in the downloaded state. Loading runs in the background, so
 * checks poll with waitUntil. Views without ids are reached by child index.
 */
package org.norvivio.bbp.sun_god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.norvivio.bbp.sun_god.TestBackend.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvivio.bbp.sun_god.ebpa.dao.IPictureAlbumDao;
import org.norvivio.bbp.sun_god.ebpa.dao.PictureAlbumDao;
import org.norvivio.bbp.sun_god.ebpa.model.DirEntity;
import org.norvivio.bbp.sun_god.ebpa.model.EbookEntity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.ebpa.service.PictureAlbumService;
import org.norvivio.bbp.sun_god.ebpa.ui.DirActivity;
import org.norvivio.bbp.sun_god.ebpa.ui.EBPAInfo;
import org.norvivio.bbp.sun_god.ebpa.ui.EbookShowActivity;
import org.norvivio.bbp.sun_god.ebpa.ui.PictureAlbumActivity;
import org.norvivio.bbp.sun_god.ebpa.ui.WellEbookViewPager;
import org.norvivio.bbp.sun_god.ebpa.ui.WellImageViewPagerV3;
import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.favorites.service.IFavoriteService;
import org.norvivio.bbp.sun_god.product.adaptors.ImageAdaptor;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.product.ui.ProductImgShowActivity;
import org.norvivio.bbp.sun_god.ui.CusProgress;
import org.norvivio.bbp.sun_god.utils.DownLoadService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** E-books and picture albums: the grid, categories, table of contents, download, album viewer and e-book reader. */
@RunWith(RobolectricTestRunner.class)
public class EbpaTest {

	/**
	 * This is the main screen built by startMain. Most helpers use it as the context that starts
	 * other screens, so startMain must run first.
	 */
	private SunGodActivity main;

	@Before
	public void setUp() {
		TestBackend.start();
	}

	private void startMain() {
		main = Robolectric.buildActivity(SunGodActivity.class).setup().get();
		// The pager exists only after setup has loaded the main screen's pages, hence the wait.
		waitUntil("the pages", () -> main.getViewPager() != null);
	}

	private GridView showGrid() {
		// Index 3 is the albums page. Its view carries tag indexv_3 once the pager has created it,
		// and until then the lookup returns null.
		main.getViewPager().setCurrentItem(3);
		waitUntil("page 3", () -> main.getViewPager().findViewWithTag("indexv_3") != null);
		return (GridView) main.getViewPager().findViewWithTag("indexv_3").findViewById(R.id.productListView);
	}

	private static String base() {
		// Server address on the loopback interface, used for direct fetches and for the URLs the
		// tests expect.
		return "http://127.0.0.1:" + TestBackend.start().port();
	}

	private static File sd(String path) {
		// Where the app keeps packages. For example, sd("a2.zip") is a package and
		// sd("a2/imgs/teal.png") a file unpacked from it.
		return new File(Environment.getExternalStorageDirectory(), "sungod/EbookAndAlbums/" + path);
	}

	private static void fetch(String url, File to) throws Exception {
		// Files.copy does not create folders, so the parent is made first. REPLACE_EXISTING lets a
		// test place the same package twice.
		to.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** An album downloaded before: its package where the app keeps it. */
	private static void putPackage(String id) throws Exception {
		fetch(base() + "/pcaunit/pca?mname=downForMobil&id=" + id, sd(id + ".zip"));
	}

	/** The visible texts under v. */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// Only shown TextViews count, so hidden bars drop out. The viewer tests rely on this to
		// see whether the page number or the title is visible.
		if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private static void tap(View v, long at) {
		// A down and an up 20 ms apart at (50, 50) make one tap. Passing the start time lets a
		// test place two taps 100 ms apart as a double tap.
		v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	/** A single tap, confirmed once the double-tap time has passed. */
	private static void singleTap(View v) {
		tap(v, SystemClock.uptimeMillis());
		// Advancing the main looper 400 ms passes the double-tap timeout, so a gesture detector
		// delivers the pending tap as a single tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** Scrolls to the last cell and stops there, as a fling to the bottom does. */
	private static void scrollToEnd(AbsListView grid) {
		// The cell is selected first, and the wait gives layout time to show it. Then fling
		// followed by idle is reported through AbsListView's private reportScrollStateChange, the
		// scroll-state sequence a real fling ends with, which the grid answers by loading the next
		// page.
		grid.setSelection(grid.getCount() - 1);
		waitUntil("layout", () -> grid.getLastVisiblePosition() == grid.getCount() - 1);
		for (int state : new int[] { AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE })
			ReflectionHelpers.callInstanceMethod(AbsListView.class, grid, "reportScrollStateChange", ClassParameter.from(int.class, state));
	}

	private static String name(ListAdapter cells, int i) {
		return ((PictureAlbumEntity) cells.getItem(i)).getName();
	}

	/** Opens an album's table of contents the way a news item or a favourite does. */
	private ActivityController<DirActivity> dirScreen(String id, String name, String type) {
		// Only id, name and data type are set, as a news item or a favourite supplies them. The
		// tests pass 1 with the e-book a1 and 2 with the album a2.
		PictureAlbumEntity album = new PictureAlbumEntity();
		album.setId(id);
		album.setName(name);
		album.setDataType(type);
		EBPAInfo.showDetailActivity(main, album);
		// showDetailActivity only records the start on main, so the table of contents is built
		// here from that intent.
		ActivityController<DirActivity> screen = Robolectric.buildActivity(DirActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		ListView rows = (ListView) screen.get().findViewById(R.id.itemListView);
		waitUntil("the entries", () -> rows.getAdapter().getCount() > 0);
		return screen;
	}

	private DirActivity openDir(String id, String name, String type) {
		return dirScreen(id, name, type).get();
	}

	/** Taps entry i and starts the viewer it opens. */
	private static <T extends Activity> T openEntry(DirActivity dir, int i, Class<T> viewer) {
		ListView rows = (ListView) dir.findViewById(R.id.itemListView);
		// getView makes a fresh row whose click runs the adapter's listener. The recorded start
		// must name the expected viewer before it is built with that intent.
		rows.getAdapter().getView(i, null, rows).performClick();
		Intent intent = shadowOf(dir).getNextStartedActivity();
		assertEquals(viewer.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(viewer, intent).setup().get();
	}

	@Test
	public void gridShowsAlbumsWithCoverAndBadgeLoadsMoreAndRefreshes() throws Exception {
		putPackage("a2");
		startMain();
		GridView grid = showGrid();
		// A full first page has 20 albums. After the next page loads, the count is 22.
		waitUntil("a page of albums", () -> grid.getCount() == 20);
		assertEquals(main.modelNames[3], ((TextView) main.getViewPager().findViewWithTag("indexv_3").findViewById(R.id.topModelName)).getText().toString());
		ListAdapter cells = grid.getAdapter();
		View first = cells.getView(0, null, grid);
		assertEquals("夏季健康讲座图集", ((TextView) first.findViewById(R.id.videocolumntitle)).getText().toString());
		ImageView cover = (ImageView) first.findViewById(R.id.videocolumnImg);
		// The cover arrives asynchronously. A 64-pixel width shows the server's image has replaced
		// any placeholder.
		waitUntil("the cover", () -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 64);
		// downedtip stays invisible for a4, which has no package, and is visible for cell 3, album
		// a2, whose package putPackage placed.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.downedtip).getVisibility());
		assertEquals("产品图册2024版", name(cells, 3));
		assertEquals(View.VISIBLE, cells.getView(3, null, grid).findViewById(R.id.downedtip).getVisibility());
		first.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DirActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("a4", ((PictureAlbumEntity) detail.getSerializableExtra("paramentity")).getId());

		// pull to refresh: empties the grid and loads the first page again
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 1000; y += 100)
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 1000, 0));
		assertEquals(0, grid.getAdapter().getCount());
		waitUntil("the first page again", () -> grid.getAdapter().getCount() == 20);

		// The first scroll to the end loads the last 2 albums. The second finds none, toasts, and
		// leaves the count at 22.
		scrollToEnd(grid);
		waitUntil("the next page", () -> grid.getCount() == 22);
		assertEquals("家庭急救常识", name(cells, 21));
		ShadowToast.reset();
		scrollToEnd(grid);
		waitUntil("the end", () -> "没有更多信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(22, grid.getCount());
	}

	@Test
	public void withoutNetworkTheGridListsTheDownloadedPackagesOnce() throws Exception {
		putPackage("a1");
		putPackage("a2");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the grid lists only the local packages a1 and a2, each marked as
		// downloaded.
		shadowOf(cm).setActiveNetworkInfo(null);
		startMain();
		GridView grid = showGrid();
		waitUntil("the downloaded albums", () -> grid.getCount() == 2);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			names.add(name(grid.getAdapter(), i));
			assertEquals(View.VISIBLE, grid.getAdapter().getView(i, null, grid).findViewById(R.id.downedtip).getVisibility());
		}
		assertTrue(names.contains("家庭健康手册") && names.contains("产品图册2024版"));
		scrollToEnd(grid);
		// Scrolling to the end offline must not add cells. A wrong load gets 1.5 seconds to show
		// before the count is checked.
		long end = System.currentTimeMillis() + 1500;
		waitUntil("a while", () -> grid.getCount() != 2 || System.currentTimeMillis() > end);
		assertEquals(2, grid.getCount());
	}

	@Test
	public void albumSearchSendsTheWholeKeywords() {
		startMain();
		PictureAlbumEntity filter = new PictureAlbumEntity();
		// keyWords is sent whole. One keyword finds a6, while the phrase with & finds nothing. If
		// the & split the request, the server would see only 口服液 and find a6 again.
		filter.keyWords = "口服液";
		assertEquals("a6", new PictureAlbumService().findEntitys(filter, 0, 20).get(0).getId());
		filter.keyWords = "口服液&礼盒"; // no album has this phrase
		assertEquals(0, new PictureAlbumService().findEntitys(filter, 0, 20).size());
	}

	@Test
	public void categoryPanelListsTheCategoriesAndAPickShowsThatCategory() {
		startMain();
		GridView grid = showGrid();
		waitUntil("a page of albums", () -> grid.getCount() == 20);
		// categoryBut fills searchListView with four rows. Row 0 is the all-albums row named after
		// the page, and row 2 is the 产品图册 category.
		main.findViewById(R.id.categoryBut).performClick();
		ListView search = (ListView) main.findViewById(R.id.searchListView);
		waitUntil("the categories", () -> search.getAdapter() != null && search.getAdapter().getCount() == 4);
		View all = search.getAdapter().getView(0, null, search);
		assertEquals(main.modelNames[3], ((TextView) all.findViewById(R.id.categoryName)).getText().toString());
		View pictures = search.getAdapter().getView(2, null, search);
		assertEquals("产品图册", ((TextView) pictures.findViewById(R.id.categoryName)).getText().toString());
		pictures.performClick();
		// Picking a category reloads the grid with only its five albums, all in category ac2.
		waitUntil("the category's albums", () -> grid.getCount() == 5);
		for (int i = 0; i < 5; i++)
			assertEquals("ac2", ((PictureAlbumEntity) grid.getAdapter().getItem(i)).getCategoryId());
		assertEquals("产品图册2024版", name(grid.getAdapter(), 0));
	}

	@Test
	public void tableOfContentsListsEntriesFavouritesSharesAndOpensTheViewer() throws Exception {
		startMain();
		GridView grid = showGrid();
		waitUntil("a page of albums", () -> grid.getCount() == 20);
		// Cell 3 is album a2, whose table of contents has four entries.
		grid.getAdapter().getView(3, null, grid).performClick();
		DirActivity dir = Robolectric.buildActivity(DirActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) dir.findViewById(R.id.itemListView);
		waitUntil("the entries", () -> rows.getAdapter().getCount() > 0);
		assertEquals("目录", ((TextView) dir.findViewById(R.id.topModelName)).getText().toString());
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("活力口服液", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.itemtitle)).getText().toString());

		// Favouriting stores a row with category "6" and detailid a2. showFavoriteAlbum then
		// reopens a2 through the main screen.
		dir.findViewById(R.id.favoritebut).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		IFavoriteDao favorites = (IFavoriteDao) Regeditor.getInstance().getService(IFavoriteDao.class);
		FavoriteEntity filter = new FavoriteEntity();
		filter.setCategory("6");
		FavoriteEntity favorite = favorites.findLis(filter).get(0);
		assertEquals("a2", favorite.getDetailid());
		((IFavoriteService) Regeditor.getInstance().getService(IFavoriteService.class)).showFavoriteAlbum(favorite, main);
		assertEquals("a2", ((PictureAlbumEntity) shadowOf(main).getNextStartedActivity().getSerializableExtra("paramentity")).getId());

		// Sharing starts a chooser wrapping an intent whose text is the album's description, a
		// colon and its page URL on the server, then toasts success.
		dir.findViewById(R.id.sharedbut).performClick();
		Intent chooser = shadowOf(dir).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("全系列产品图片与介绍。:" + base() + "/pcaunit/pcapage/a2.html", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// Row 1 opens the viewer with entry a2i2, whose master id is the album a2.
		rows.getAdapter().getView(1, null, rows).performClick();
		DirEntity entry = (DirEntity) shadowOf(dir).getNextStartedActivity().getSerializableExtra("paramentity");
		assertEquals("a2i2", entry.getTid());
		assertEquals("a2", entry.getMasterId());
	}

	/** Taps 下载, confirms (on mobile data it asks first) and runs the service that starts; returns the request it enqueues. */
	private static ShadowDownloadManager.ShadowRequest download(DirActivity dir) {
		Button down = (Button) dir.findViewById(R.id.downloadEPB);
		assertEquals("下载", down.getText().toString());
		// The click must raise a confirmation. Accepting it and idling the main looper runs the
		// posted work, so the label reads 下载中... before it is checked.
		down.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("asks before it downloads", ask != null && ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载中...", down.getText().toString());

		Intent service;
		// Other recorded service starts are skipped until DownLoadService's. Building and starting
		// it enqueues the request with DownloadManager.
		do service = shadowOf(dir).getNextStartedService();
		while (!DownLoadService.class.getName().equals(service.getComponent().getClassName()));
		Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dir);
		// The service stores the enqueued id under downloadId in default preferences. Its presence
		// marks the request as made, and the id finds the request in ShadowDownloadManager.
		waitUntil("the download request", () -> prefs.contains("downloadId"));
		DownloadManager dm = (DownloadManager) dir.getSystemService(Context.DOWNLOAD_SERVICE);
		return shadowOf(shadowOf(dm).getRequest(prefs.getLong("downloadId", -1)));
	}

	@Test
	public void aStoredAlbumKeepsItsLocalCover() throws Exception {
		PictureAlbumEntity album = new PictureAlbumEntity();
		album.setId("a3");
		album.localImgPath = sd("a3/imgs/cover.png").getAbsolutePath();
		IPictureAlbumDao dao = new PictureAlbumDao(RuntimeEnvironment.getApplication());
		dao.create(album);
		// localImgPath must survive both findById and findLis, so a stored album keeps the path of
		// its unpacked cover.
		assertEquals(album.localImgPath, dao.findById("a3").localImgPath);
		assertEquals(album.localImgPath, dao.findLis(new PictureAlbumEntity()).get(0).localImgPath);
	}

	@Test
	public void downloadFetchesThePackageAndTheEbookThenOpensFromIt() throws Exception {
		startMain();
		DirActivity dir = openDir("a1", "家庭健康手册", "1");
		Button down = (Button) dir.findViewById(R.id.downloadEPB);
		// The request's destination must be the package path under sungod/EbookAndAlbums.
		assertEquals(sd("a1.zip").getAbsolutePath(), download(dir).getDestination().getPath());
		// VideoTest.playDownloadManager is relied on to complete the enqueued download. After that
		// the button reads 已下载 and the album is stored through IPictureAlbumDao.
		VideoTest.playDownloadManager(dir);
		waitUntil("the download to finish", () -> "已下载".equals(down.getText().toString()));
		assertEquals("家庭健康手册下载完成", ShadowToast.getTextOfLatestToast());
		IPictureAlbumDao downloads = (IPictureAlbumDao) Regeditor.getInstance().getService(IPictureAlbumDao.class);
		assertEquals("a1", downloads.findLis(new PictureAlbumEntity()).get(0).getId());

		// A new table of contents sees the package: the button already reads 已下载 and dir.nd lies
		// in the unpacked folder. The reader then loads page a1p1 from the file.
		DirActivity again = openDir("a1", "家庭健康手册", "1");
		assertEquals("已下载", ((Button) again.findViewById(R.id.downloadEPB)).getText().toString());
		assertTrue(sd("a1/dir.nd").isFile());
		EbookShowActivity book = openEntry(again, 0, EbookShowActivity.class);
		WebView page = webView(book);
		waitUntil("the page from the package", () -> ("file://" + sd("a1/htmls/a1p1.html").getAbsolutePath()).equals(shadowOf(page).getLastLoadedUrl()));
	}

	@Test
	public void aDownloadThatFinishesAfterItsScreenClosedLetsTheNextOneStart() throws Exception {
		startMain();
		ActivityController<DirActivity> screen = dirScreen("a1", "家庭健康手册", "1");
		download(screen.get());
		// The first download's screen is destroyed before the download ends, and completion is
		// driven through main. A download for a2 must still be enqueued with its own destination.
		screen.pause().stop().destroy();
		VideoTest.playDownloadManager(main);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sd("a2.zip").getAbsolutePath(), download(openDir("a2", "产品图册2024版", "2")).getDestination().getPath());
	}

	@Test
	public void aFailedDownloadForgetsOnlyItsOwnId() throws Exception {
		startMain();
		DirActivity dir = openDir("a1", "家庭健康手册", "1");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dir);
		// This unrelated key shares the preferences. A failure must remove only downloadId, so
		// kept must survive.
		prefs.edit().putString("kept", "1").commit();
		download(dir).setStatus(DownloadManager.STATUS_FAILED);
		// The completion broadcast carries the failed request's id, as DownloadManager sends it.
		dir.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, prefs.getLong("downloadId", -1)));
		waitUntil("the failure", () -> "家庭健康手册下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(prefs.contains("downloadId"));
		assertEquals("1", prefs.getString("kept", null));
	}

	@Test
	public void aProgressBarShowsItsPercentage() {
		CusProgress bar = new CusProgress(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal);
		// Max 200 and progress 50 give 50 / 200 = 25%, which must be the first text drawn.
		bar.setMax(200);
		bar.setProgress(50);
		// Laying the bar out gives it the 200 × 20 size it draws into; without layout it has no
		// size.
		bar.layout(0, 0, 200, 20);
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888));
		bar.draw(canvas);
		assertEquals("25%", shadowOf(canvas).getDrawnTextEvent(0).text);
	}

	private static ViewGroup viewer(Activity a) {
		return viewer(a, R.id.imgsct);
	}

	private static ViewGroup viewer(Activity a, int id) {
		// The first child of the container with this id is the viewer. imgsct is that container in
		// both the album and the e-book screens.
		return (ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(0);
	}

	@Test
	public void aDownloadedEbookOpensAtTheChosenPageAndPagesInOrder() throws Exception {
		putPackage("a1");
		startMain();
		DirActivity dir = openDir("a1", "家庭健康手册", "1");
		// Files in htmls that are not pages must not be counted, so the reader still shows 4
		// pages.
		for (String other : new String[] { "README", "book.css" }) // no pages
			Files.write(sd("a1/htmls/" + other).toPath(), new byte[1]);
		EbookShowActivity book = openEntry(dir, 0, EbookShowActivity.class);
		ViewGroup view = viewer(book);
		WebView page = webView(book);
		for (int p = 1; p <= 4; p++) {
			// From page 2 on, child 2 of the viewer's bar (its child 2) is next. Page p must show
			// p/4 and load a1p<p>.html from the package.
			if (p > 1) ((ViewGroup) view.getChildAt(2)).getChildAt(2).performClick();
			String at = p + "/4", url = "file://" + sd("a1/htmls/a1p" + p + ".html").getAbsolutePath();
			waitUntil("page " + at, () -> texts(view).contains(at) && url.equals(shadowOf(page).getLastLoadedUrl()));
		}
	}

	@Test
	public void pictureAlbumShowsItsImagesFromTheChosenOneWithDescriptionsZoomAndBars() throws Exception {
		startMain();
		DirActivity dir = openDir("a2", "产品图册2024版", "2");
		ViewGroup first = viewer(openEntry(dir, 0, PictureAlbumActivity.class));
		waitUntil("the images", () -> texts(first).contains("1/4"));
		assertTrue(texts(first).contains("产品图册2024版"));
		assertTrue(texts(first).contains("活力口服液：精选原料，科学配比，适合日常营养补充。"));

		WellImageViewPagerV3 second = (WellImageViewPagerV3) viewer(openEntry(dir, 1, PictureAlbumActivity.class));
		waitUntil("the chosen image", () -> texts(second).contains("2/4"));
		assertTrue(texts(second).contains("营养蛋白粉：优质蛋白，冲调方便，早餐好搭档。"));
		ViewPager pager = second.getViewpager();
		assertEquals(1, pager.getCurrentItem());
		ImageView photo = null;
		// The page at item 1 is the child whose left edge is one pager width in.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getWidth()) photo = (ImageView) pager.getChildAt(i);
		ImageView shown = photo;
		waitUntil("the image", () -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 64);
		float[] before = new float[9], after = new float[9];
		new Matrix(shown.getImageMatrix()).getValues(before);
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart are a double tap, which must double the x scale.
		tap(shown, t);
		tap(shown, t + 100);
		new Matrix(shown.getImageMatrix()).getValues(after);
		assertEquals(2 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.01);
		// Moving the clock past the double-tap timeout keeps these taps from pairing with the next
		// one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// Single taps toggle the bars: the first hides 2/4, and the second brings it back.
		singleTap(shown);
		assertFalse(texts(second).contains("2/4"));
		singleTap(shown);
		assertTrue(texts(second).contains("2/4"));

		// Once the package is placed, a new table of contents opens entry 2 from local files. The
		// adapter's third image then has its localPath in the unpacked imgs folder.
		putPackage("a2");
		DirActivity local = openDir("a2", "产品图册2024版", "2");
		WellImageViewPagerV3 third = (WellImageViewPagerV3) viewer(openEntry(local, 2, PictureAlbumActivity.class));
		waitUntil("the chosen image from the package", () -> texts(third).contains("3/4"));
		assertEquals(sd("a2/imgs/teal.png").getAbsolutePath(), ((ImageAdaptor) third.getViewpager().getAdapter()).imgs.get(2).localPath);
	}

	@Test
	public void ebookReaderFetchesAPageThatCameWithoutItsContent() {
		startMain();
		EbookShowActivity book = openEntry(openDir("a1", "家庭健康手册", "1"), 0, EbookShowActivity.class);
		waitUntil("the reader", () -> texts(viewer(book)).contains("1/4"));
		// This page holds only id and picture id, with no content, so the reader must fetch a1p2
		// itself and load its HTML.
		EbookEntity page = new EbookEntity();
		page.setId("a1p2");
		page.setPicId("a1");
		((WellEbookViewPager) viewer(book)).setEbooks(new ArrayList<EbookEntity>(Arrays.asList(page)));
		waitUntil("the page's content", () -> shadowOf(webView(book)).getLastLoadDataWithBaseURL().data.contains("第二章 适量运动"));
	}

	private static TextView child(View v, int... path) {
		// Each number picks a child index in turn. For example, (album, 2, 1) is child 1 of the
		// viewer's child 2.
		for (int i : path) v = ((ViewGroup) v).getChildAt(i);
		return (TextView) v;
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void viewerTitlesAndDescriptionsHaveTheirSizeOnADenseScreen() {
		startMain();
		ViewGroup album = viewer(openEntry(openDir("a2", "产品图册2024版", "2"), 0, PictureAlbumActivity.class));
		ViewGroup book = viewer(openEntry(openDir("a1", "家庭健康手册", "1"), 0, EbookShowActivity.class));
		ProductEntity p = new ProductEntity();
		p.setId("p1");
		ViewGroup gallery = viewer(Robolectric.buildActivity(ProductImgShowActivity.class, new Intent(main, ProductImgShowActivity.class).putExtra("paramentity", p)).setup().get(), R.id.gallery);
		waitUntil("the gallery", () -> gallery.getChildCount() == 3);
		// scrollimgtextsize comes to 28 px at xhdpi. Every title and description reached by index
		// path, plus the ui WellImageViewPager's topTitle and imgTitle, must use that size.
		float px = main.getResources().getDimension(R.dimen.scrollimgtextsize);
		assertEquals(28, px, 0.01);
		org.norvivio.bbp.sun_god.ui.WellImageViewPager images = new org.norvivio.bbp.sun_god.ui.WellImageViewPager(main, null);
		for (TextView t : new TextView[] { child(album, 2, 1), child(album, 1, 0, 1), child(book, 1, 1), child(gallery, 2, 1), child(gallery, 1, 1),
				ReflectionHelpers.getField(images, "topTitle"), ReflectionHelpers.getField(images, "imgTitle") })
			assertEquals(px, t.getTextSize(), 0.01);
	}

	private static WebView webView(Activity book) {
		// The WebView is three levels inside the viewer, each time at child 0.
		return (WebView) ((ViewGroup) ((ViewGroup) viewer(book).getChildAt(0)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void ebookReaderShowsThePagesFromTheChosenOneWithPreviousNextAndBars() {
		startMain();
		DirActivity dir = openDir("a1", "家庭健康手册", "1");
		EbookShowActivity book = openEntry(dir, 1, EbookShowActivity.class);
		ViewGroup view = viewer(book);
		WebView page = webView(book);
		waitUntil("the chosen page", () -> texts(view).contains("2/4"));
		assertTrue(texts(view).contains("家庭健康手册"));
		// The page is loaded as data with a base URL, and its image source must point at
		// base()/FileLocal/green.png.
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("第二章 适量运动"));
		assertTrue(html.contains("src=\"" + base() + "/FileLocal/green.png\""));

		// Child 2 of the viewer is the bar, where child 2 is next and child 1 is previous. Each
		// click must change both the page number and the loaded content at once.
		ViewGroup bar = (ViewGroup) view.getChildAt(2);
		bar.getChildAt(2).performClick();
		assertTrue(texts(view).contains("3/4"));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("第三章 充足睡眠"));
		bar.getChildAt(1).performClick();
		assertTrue(texts(view).contains("2/4"));

		// A tap on the page hides the page number and title. A tap 1000 ms later, past the
		// double-tap window, shows them again.
		tap(page, SystemClock.uptimeMillis());
		assertFalse(texts(view).contains("2/4") || texts(view).contains("家庭健康手册"));
		tap(page, SystemClock.uptimeMillis() + 1000);
		assertTrue(texts(view).contains("2/4") && texts(view).contains("家庭健康手册"));
	}
}
