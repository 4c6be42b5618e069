package org.norvivio.bbp.sun_god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.norvivio.bbp.sun_god.TestBackend.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvivio.bbp.sun_god.downloadmanager.ui.DownloadInfoActiveity;
import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.favorites.service.IFavoriteService;
import org.norvivio.bbp.sun_god.shared.service.ISharedService;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.LocalService;
import org.norvivio.bbp.sun_god.videoSee.adaptors.SearchItemAdaptor;
import org.norvivio.bbp.sun_god.videoSee.dao.IVideoDao;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.service.VideoService;
import org.norvivio.bbp.sun_god.videoSee.ui.PlayVideoActivity;
import org.norvivio.bbp.sun_god.videoSee.ui.VideoDetailInfoActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import stubserver.Data;
import stubserver.StubServer;

/** The video page, its category panel, the detail screen, playback and download (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	StubServer server;
	SunGodActivity main;

	@Before
	public void setUp() {
		server = TestBackend.start();
		setUpDevice();
		main = Robolectric.buildActivity(SunGodActivity.class).setup().get();
		waitUntil("the pages", () -> main.getViewPager() != null);
	}

	/**
	 * Wi-Fi, a mounted card and an empty video folder. Each test has its own database, but the
	 * VideoService singleton keeps the DAOs of the first main screen: the next one makes a new one.
	 */
	static void setUpDevice() {
		ReflectionHelpers.setStaticField(VideoService.class, "instance", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		File[] old = videoDir().listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
	}

	static File videoDir() {
		return Environment.getExternalStoragePublicDirectory(ConfigEntity.getInstance().video_dir);
	}

	GridView grid() {
		main.getViewPager().setCurrentItem(4);
		View page = main.getViewPager().findViewWithTag("indexv_4");
		GridView g = (GridView) page.findViewById(R.id.newsInfoListView);
		waitUntil("video cells", () -> g.getAdapter() != null && g.getAdapter().getCount() > 0);
		return g;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void waitForImage(ImageView v) {
		waitUntil("an image", () -> v.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 64);
	}

	@Test
	public void gridShowsVideosLoadsMoreAndRefreshes() {
		GridView g = grid();
		assertEquals(main.modelNames[4], StartTest.title(main, 4));
		assertEquals(20, g.getAdapter().getCount());
		View cell = g.getAdapter().getView(0, null, g);
		assertEquals("公司宣传片：健康每一天", text(cell, R.id.videocolumntitle));
		waitForImage((ImageView) cell.findViewById(R.id.videocolumnImg));

		AbsListView.OnScrollListener scroll = shadowOf(g).getOnScrollListener();
		scroll.onScroll(g, 10, 10, 20);
		scroll.onScrollStateChanged(g, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil("the second page", () -> g.getAdapter().getCount() == 24);
		assertEquals("健康体检解读", text(g.getAdapter().getView(23, null, g), R.id.videocolumntitle));

		Map<String, Object> fresh = Data.obj("id", "v99", "title", "新上传的视频", "categoryId", "vc1",
				"description", "", "createDate", "2030-01-01 00:00:00", "showLevel", 1, "isPass", "true",
				"vedioPlayUrl", "", "sharedUrl", "", "mediaPath", "", "middleImgPath", "", "smollImgPath", "",
				"videourl", "v99.mp4", "isEnterApolloTopVideo", false);
		server.table("videos").add(fresh);
		try {
			pullDown(g);
			waitUntil("the refreshed first page", () -> g.getAdapter().getCount() == 20
					&& "新上传的视频".equals(((VideoEntity) g.getAdapter().getItem(0)).getTitle()));
		} finally {
			server.table("videos").remove(fresh);
		}
	}

	/** A finger drags the list down from its top and lets go. */
	static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		for (int y = 10; y <= 1010; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1010, 0));
	}

	@Test
	public void categoryPanelShowsOneCategory() {
		GridView g = grid();
		main.findViewById(R.id.categoryBut).performClick();
		ListView panel = (ListView) main.findViewById(R.id.searchListView);
		waitUntil("video categories", () -> panel.getAdapter() instanceof SearchItemAdaptor);
		assertEquals(4, panel.getAdapter().getCount());
		assertEquals(main.modelNames[4], text(panel.getAdapter().getView(0, null, panel), R.id.categoryName));
		View row = panel.getAdapter().getView(2, null, panel);
		assertEquals("健康讲堂", text(row, R.id.categoryName));
		row.performClick();
		assertEquals(View.GONE, main.findViewById(R.id.searchCTView).getVisibility());
		waitUntil("the category's videos", () -> g.getAdapter().getCount() == 9);
		assertEquals("夏季养生讲座", text(g.getAdapter().getView(0, null, g), R.id.videocolumntitle));

		main.findViewById(R.id.categoryBut).performClick();
		waitUntil("video categories", () -> panel.getAdapter() instanceof SearchItemAdaptor);
		panel.getAdapter().getView(0, null, panel).performClick();
		waitUntil("all videos", () -> g.getAdapter().getCount() == 20);
	}

	@Test
	public void aCategoryPickedWhileAPageLoadsShowsOnlyThatCategory() throws Exception {
		GridView g = grid();
		main.findViewById(R.id.categoryBut).performClick();
		ListView panel = (ListView) main.findViewById(R.id.searchListView);
		waitUntil("video categories", () -> panel.getAdapter() instanceof SearchItemAdaptor);
		AbsListView.OnScrollListener scroll = shadowOf(g).getOnScrollListener();
		scroll.onScroll(g, 10, 10, 20);
		scroll.onScrollStateChanged(g, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// the second page has come back, not yet shown, when the category is picked
		Handler page = ReflectionHelpers.getField(((List<?>) ReflectionHelpers.getField(main, "viewList")).get(4), "infoHandler");
		for (long end = System.currentTimeMillis() + 30000; !page.hasMessages(0); Thread.sleep(20))
			assertTrue("the second page", System.currentTimeMillis() < end);
		panel.getAdapter().getView(2, null, panel).performClick();
		waitUntil("the category's videos", () -> g.getAdapter().getCount() >= 9);
		assertEquals(9, g.getAdapter().getCount());
		assertEquals("夏季养生讲座", text(g.getAdapter().getView(0, null, g), R.id.videocolumntitle));
	}

	@Test
	public void theVideoStoreAnswersAQueryWithoutAnEntity() throws Exception {
		IVideoDao dao = (IVideoDao) Regeditor.getInstance().getDao(IVideoDao.class);
		VideoEntity v = new VideoEntity();
		v.setId("local1");
		v.setTitle("本地视频");
		dao.create(v);
		assertNull(dao.find(null));
	}

	/** Taps a cell of the grid and opens the detail screen that the tap starts. */
	VideoDetailInfoActivity openDetail(int cell) {
		GridView g = grid();
		g.getAdapter().getView(cell, null, g).performClick();
		return Robolectric.buildActivity(VideoDetailInfoActivity.class, started(main, VideoDetailInfoActivity.class)).setup().get();
	}

	/** The next screen started (waiting for it), which must be the given one. */
	static Intent started(Activity a, Class<?> screen) {
		waitUntil("a screen to start", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	static Intent startedService(Class<?> service) {
		Intent i;
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull(service.getSimpleName() + " started", i);
		} while (!service.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	/** Runs the download service the click started. */
	static void startLocalService() {
		Robolectric.buildService(LocalService.class, startedService(LocalService.class)).create().startCommand(0, 1);
	}

	static VideoView player(Activity from) {
		return (VideoView) Robolectric.buildActivity(PlayVideoActivity.class, started(from, PlayVideoActivity.class)).setup().get()
				.findViewById(R.id.sungodvideoView);
	}

	@Test
	public void detailShowsTheVideoAndPlaysTheStream() {
		VideoDetailInfoActivity d = openDetail(1);
		assertEquals("夏季养生讲座", text(d, R.id.videoview_title));
		assertEquals("营养专家讲解夏季饮食与作息。", shadowOf((WebView) d.findViewById(R.id.videoDescWebview)).getLastLoadDataWithBaseURL().data);
		assertEquals("下载视频", text(d, R.id.vdoowntext));
		waitForImage((ImageView) d.findViewById(R.id.videoImg));

		d.findViewById(R.id.playvideoimg).performClick();
		VideoView v = player(d);
		assertEquals(ConfigEntity.getInstance().server + "/videounit/videos/v2.mp4", shadowOf(v).getVideoURIString());
		Activity p = (Activity) v.getContext();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
		assertTrue((p.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		d.findViewById(R.id.backtovideindeximgb).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void downloadSavesTheVideoWhichThenPlaysFromTheFile() throws Exception {
		VideoDetailInfoActivity d = openDetail(1);
		d.findViewById(R.id.videoview_function).performClick();
		startLocalService();
		waitUntil("the downloading label", () -> "视频下载中...".equals(text(d, R.id.vdoowntext)));

		playDownloadManager(RuntimeEnvironment.getApplication());
		waitUntil("the finished label", () -> "视频下载完毕".equals(text(d, R.id.vdoowntext)));
		assertEquals("夏季养生讲座 下载完成", ShadowToast.getTextOfLatestToast());
		File file = new File(videoDir(), "夏季养生讲座_v2.mp4");
		assertEquals(server.file("videos/v2.mp4").length(), file.length());

		VideoDetailInfoActivity again = openDetail(1);
		assertEquals("已下载", text(again, R.id.vdoowntext));
		again.findViewById(R.id.playvideoimg).performClick();
		assertEquals(file.getAbsolutePath(), shadowOf(player(again)).getVideoPath());
		Activity mine = Robolectric.buildActivity(DownloadInfoActiveity.class).setup().get();
		assertEquals(Arrays.asList("夏季养生讲座"), FavSharedDownloadTest.titles(mine));
	}

	/** Does the system download manager's part for the latest request: fetches it, then reports it done. */
	static void playDownloadManager(Context app) throws Exception {
		playDownloadManager(app, latestRequest(app));
	}

	static long latestRequest(Context app) {
		ShadowDownloadManager sdm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		long id = -1;
		for (long i = 0; i < 100; i++) {
			if (sdm.getRequest(i) != null) id = i;
		}
		return id;
	}

	/** The same for the request with that id. */
	static void playDownloadManager(Context app, long id) throws Exception {
		ShadowDownloadManager sdm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		ShadowDownloadManager.ShadowRequest req = shadowOf(sdm.getRequest(id));
		try (InputStream in = new URL(req.getUri().toString()).openStream()) {
			Files.copy(in, new File(req.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		req.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}

	@Test
	public void aVideoThatFinishesAfterTheNextOneStartedIsSavedUnderItsOwnName() throws Exception {
		openDetail(1).findViewById(R.id.videoview_function).performClick();
		ServiceController<LocalService> s = Robolectric.buildService(LocalService.class, startedService(LocalService.class)).create().startCommand(0, 1);
		long first = latestRequest(main);
		openDetail(0).findViewById(R.id.videoview_function).performClick();
		s.withIntent(startedService(LocalService.class)).startCommand(0, 2);
		playDownloadManager(RuntimeEnvironment.getApplication(), first);
		waitUntil("the file under its own name", () -> new File(videoDir(), "夏季养生讲座_v2.mp4").isFile());
	}

	@Test
	public void favouriteAndShareKeepLocalRowsAndOpenTheChooser() throws Exception {
		VideoDetailInfoActivity d = openDetail(1);
		d.findViewById(R.id.favoritebut).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.sharedbut).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("营养专家讲解夏季饮食与作息。:" + ConfigEntity.getInstance().server + "/videounit/videos/v2.mp4",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("太阳神信息分享", send.getStringExtra(Intent.EXTRA_SUBJECT));

		FavoriteEntity f = ((IFavoriteService) Regeditor.getInstance().getService(IFavoriteService.class)).find(null).get(0);
		assertEquals("v2 1 夏季养生讲座", f.getDetailid() + " " + f.getCategory() + " " + f.getTitle());
		FavoriteEntity s = ((ISharedService) Regeditor.getInstance().getService(ISharedService.class)).findLiShareds(null).get(0);
		assertEquals("v2 1 夏季养生讲座", s.getDetailid() + " " + s.getCategory() + " " + s.getTitle());
	}

	@Test
	public void theFileOfAnotherVideoDoesNotCountAsDownloaded() throws Exception {
		// the name holds "v1", but is v11's
		assertTrue(new File(videoDir(), "科学午睡指南_v11.mp4").createNewFile());
		VideoDetailInfoActivity d = openDetail(0);
		assertEquals("下载视频", text(d, R.id.vdoowntext));
		d.findViewById(R.id.playvideoimg).performClick();
		assertEquals(ConfigEntity.getInstance().server + "/videounit/videos/v1.mp4", shadowOf(player(d)).getVideoURIString());
		d.findViewById(R.id.videoview_function).performClick();
		startedService(LocalService.class);
	}
}
