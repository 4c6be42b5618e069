/*
 * Drives the member page's favourites, shares and downloads screens against the stub server. Each
 * test seeds rows through the registered DAOs and services, opens a screen by tapping the member
 * page grid, then checks its titles, the category filter, the open buttons and deletion. setUp
 * moves the pager to page 7, and openMine relies on that to find the grid tagged "indexv_7". The
 * static helpers all read the screen's downloadListView, so they serve all three screens. The
 * downloads screen starts its detail screens itself, while the other two leave that to main.
 */
package org.norvivio.bbp.sun_god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.norvivio.bbp.sun_god.VideoTest.started;
import static org.norvivio.bbp.sun_god.VideoTest.text;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvivio.bbp.sun_god.downloadmanager.ui.DownloadInfoActiveity;
import org.norvivio.bbp.sun_god.ebpa.dao.IPictureAlbumDao;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.ebpa.ui.DirActivity;
import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.favorites.ui.FavoriteInfoActiveity;
import org.norvivio.bbp.sun_god.imgsSee.ui.ImageShowActivity;
import org.norvivio.bbp.sun_god.newsInfo.ui.NewsDetailActivity;
import org.norvivio.bbp.sun_god.product.ui.ProductImgShowActivityV2;
import org.norvivio.bbp.sun_god.shared.dao.ISharedDao;
import org.norvivio.bbp.sun_god.shared.model.SharedEntity;
import org.norvivio.bbp.sun_god.shared.service.ISharedService;
import org.norvivio.bbp.sun_god.shared.ui.SharedInfoActiveity;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.service.VideoService;
import org.norvivio.bbp.sun_god.videoSee.ui.VideoDetailInfoActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import stubserver.StubServer;

/** My favourites, My shares and My downloads, opened from the member page (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class FavSharedDownloadTest {

	StubServer server;
	SunGodActivity main;

	@Before
	public void setUp() {
		// The stub server is kept so the downloads test can copy its video file into the device's
		// video folder.
		server = TestBackend.start();
		VideoTest.setUpDevice();
		main = Robolectric.buildActivity(SunGodActivity.class).setup().get();
		// The pager is created asynchronously, so setCurrentItem would fail on a null pager
		// without this wait.
		TestBackend.waitUntil("the pages", () -> main.getViewPager() != null);
		main.getViewPager().setCurrentItem(7);
	}

	/** Taps an entry of the member page's grid and opens the screen it starts. */
	Activity openMine(int entry, Class<? extends Activity> screen) {
		// The grid only exists on the page that setUp selected, so calling this before setUp has
		// run finds nothing.
		GridView gv = (GridView) main.getViewPager().findViewWithTag("indexv_7").findViewById(R.id.gvLoginButtons);
		// No row view is passed; position and id are both the entry index, so entry 0 is
		// favourites, 1 shares and 3 downloads.
		gv.performItemClick(null, entry, entry);
		// The tap only records an Intent; the screen is built here from the Intent that main
		// started for it, so it gets the same extras the app passed.
		return Robolectric.buildActivity(screen, started(main, screen)).setup().get();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.downloadListView);
	}

	static ListAdapter rows(Activity a) {
		// The list carries header and footer views, so its adapter is a HeaderViewListAdapter. The
		// wrapped adapter counts only data rows, which keeps row indices aligned with the data.
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	static List<String> titles(Activity a) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < rows(a).getCount(); i++) {
			// Each row is built fresh with no convertView, so titles come straight from the
			// adapter's current data, not from recycled views.
			t.add(text(rows(a).getView(i, null, list(a)), R.id.newstitle));
		}
		return t;
	}

	/** Picks a row of the screen's category panel. */
	static void pick(Activity a, int row) {
		// The panel's ListView is filled by opening it, so the button click must come first.
		a.findViewById(R.id.categoryBut).performClick();
		ListView panel = (ListView) a.findViewById(R.id.searchListView);
		// The click goes to the built row view, not through the ListView, so it is the row's own
		// listener that applies the filter.
		panel.getAdapter().getView(row, null, panel).performClick();
	}

	/** Taps a row's open button: the given screen starts with the item of that id. */
	static Intent opens(Activity a, int row, Activity starter, Class<?> screen, String id) {
		// The row is built fresh and its open button clicked. For rows of different types, the
		// started screen and the extra's class differ.
		rows(a).getView(row, null, list(a)).findViewById(R.id.maininfoBut).performClick();
		Intent i = started(starter, screen);
		Object item = i.getSerializableExtra("paramentity");
		assertNotNull(screen.getSimpleName() + " gets its item", item);
		// The extra's class varies by row type (video, picture album and so on), so getId is
		// called reflectively instead of through a cast.
		assertEquals(id, ReflectionHelpers.callInstanceMethod(item, "getId"));
		return i;
	}

	/** Deletes a row, confirming the question. */
	static void delete(Activity a, int row) {
		rows(a).getView(row, null, list(a)).findViewById(R.id.delbut).performClick();
		// The confirmation dialog is the latest one shown, and its title must match before the
		// positive button is pressed.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除吗？", shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion's follow-up work is posted to the main looper; idling it lets the list
		// refresh before callers count rows.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * SharedEntity is passed here as well, so it is a FavoriteEntity. For example, row(f, NEWS,
	 * "n1", "夏季健康讲座") gives id and detailid "n1", description "夏季健康讲座的介绍" and categoryId "c1".
	 */
	static FavoriteEntity row(FavoriteEntity f, String category, String id, String title) {
		f.setId(id);
		f.setDetailid(id);
		f.setTitle(title);
		f.setDescription(title + "的介绍");
		f.setCategory(category);
		f.setCategoryId("c1");
		return f;
	}

	static VideoEntity serverVideo(String id) {
		VideoEntity p = new VideoEntity();
		p.setId(id);
		// Only the id is set; findVideoDetail fills in the title, URL and the rest from the stub
		// server's data for that id.
		return VideoService.getinstance().findVideoDetail(p);
	}

	static <T> T service(Class<T> c) {
		// Class.cast makes a wrongly typed registration fail here with a ClassCastException rather
		// than later at the call site.
		return c.cast(Regeditor.getInstance().getService(c));
	}

	@Test
	public void favouritesListFilterOpenAndDelete() throws Exception {
		// This favourite goes in through the video service rather than the DAO, and its title
		// "夏季养生讲座" comes from the server's data for v2.
		VideoService.getinstance().favoriteMe(serverVideo("v2"));
		IFavoriteDao dao = service(IFavoriteDao.class);
		dao.create(row(new FavoriteEntity(), IFavoriteDao.PRODUCT, "p1", "活力口服液"));
		dao.create(row(new FavoriteEntity(), IFavoriteDao.IMGS, "i1", "工厂开放日图集"));
		dao.create(row(new FavoriteEntity(), IFavoriteDao.NEWS, "n1", "夏季健康讲座"));
		dao.create(row(new FavoriteEntity(), IFavoriteDao.BOOKS, "a2", "健康生活月刊"));
		dao.create(row(new FavoriteEntity(), IFavoriteDao.ALBUM, "a1", "企业画册"));

		Activity fav = openMine(0, FavoriteInfoActiveity.class);
		assertEquals("我的收藏", text(fav, R.id.topModelName));
		// The video favourite comes first, then the DAO rows in the order they were created.
		assertEquals(Arrays.asList("夏季养生讲座", "活力口服液", "工厂开放日图集", "夏季健康讲座", "健康生活月刊", "企业画册"), titles(fav));

		Intent video = opens(fav, 0, main, VideoDetailInfoActivity.class, "v2");
		// The video URL is built from the configured server plus "/videounit/videos/v2.mp4".
		assertEquals(ConfigEntity.getInstance().server + "/videounit/videos/v2.mp4",
				((VideoEntity) video.getSerializableExtra("paramentity")).getVideourl());
		opens(fav, 1, main, ProductImgShowActivityV2.class, "p1");
		opens(fav, 2, main, ImageShowActivity.class, "i1");
		opens(fav, 3, main, NewsDetailActivity.class, "n1");
		// Book and album favourites both open DirActivity; the entity's data type tells them
		// apart, "1" for the books row and "2" for the album.
		assertEquals("1", ((PictureAlbumEntity) opens(fav, 4, main, DirActivity.class, "a2").getSerializableExtra("paramentity")).getDataType());
		assertEquals("2", ((PictureAlbumEntity) opens(fav, 5, main, DirActivity.class, "a1").getSerializableExtra("paramentity")).getDataType());

		// With the panel rows used here, row 4 leaves only the product and row 2 only the book.
		pick(fav, 4);
		assertEquals(Arrays.asList("活力口服液"), titles(fav));
		pick(fav, 2);
		assertEquals(Arrays.asList("健康生活月刊"), titles(fav));
		pick(fav, 0);
		delete(fav, 0);
		// Picking row 0 first brings all six rows back, so deleting row 0 leaves five on screen
		// and five in the DAO.
		assertEquals(5, titles(fav).size());
		assertEquals(5, dao.findLis(null).size());
	}

	@Test
	public void sharesListFilterOpenAndDelete() throws Exception {
		service(ISharedService.class).shareVideo(serverVideo("v3"));
		// ISharedDao is assigned to an IFavoriteDao, so it is a subtype and row() fills its
		// entities the same way.
		IFavoriteDao dao = service(ISharedDao.class);
		dao.create(row(new SharedEntity(), IFavoriteDao.NEWS, "n1", "夏季健康讲座"));
		dao.create(row(new SharedEntity(), IFavoriteDao.BOOKS, "a2", "健康生活月刊"));

		Activity shared = openMine(1, SharedInfoActiveity.class);
		assertEquals("我的分享", text(shared, R.id.topModelName));
		// The shared video's title "活力口服液介绍" comes from the server's data for v3 and is listed
		// before the DAO rows.
		assertEquals(Arrays.asList("活力口服液介绍", "夏季健康讲座", "健康生活月刊"), titles(shared));
		pick(shared, 2);
		assertEquals(Arrays.asList("健康生活月刊"), titles(shared));
		pick(shared, 0);

		// the shared video opens with its content
		Intent video = opens(shared, 0, main, VideoDetailInfoActivity.class, "v3");
		Activity detail = Robolectric.buildActivity(VideoDetailInfoActivity.class, video).setup().get();
		assertEquals("活力口服液介绍", text(detail, R.id.videoview_title));

		// With the full list back, row 1 is the news share; removing it leaves the video and the
		// book, both on screen and in the service.
		delete(shared, 1);
		assertEquals(Arrays.asList("活力口服液介绍", "健康生活月刊"), titles(shared));
		assertEquals(2, service(ISharedService.class).findLiShareds(null).size());
	}

	@Test
	public void downloadsListImagesFilterOpenAndDelete() throws Exception {
		VideoEntity video = serverVideo("v2");
		// The file is named from the video's title and id; it is copied in before localsave, which
		// records the video as downloaded.
		File file = new File(VideoTest.videoDir(), "夏季养生讲座_v2.mp4");
		Files.copy(server.file("videos/v2.mp4").toPath(), file.toPath());
		video.localsave();
		PictureAlbumEntity album = new PictureAlbumEntity();
		album.setId("a1");
		album.setName("企业画册");
		album.setDescription("企业画册的介绍");
		album.setDataType("2");
		// The thumbnail path points at an image on the stub server, which the row must load.
		album.setSmollImgPath(ConfigEntity.getInstance().server + "/videounit/videos/green.png");
		service(IPictureAlbumDao.class).create(album);

		Activity dl = openMine(3, DownloadInfoActiveity.class);
		assertEquals("下载", text(dl, R.id.topModelName));
		assertEquals(Arrays.asList("夏季养生讲座", "企业画册"), titles(dl));
		// Both previews must finish loading before filtering, so no image work is still pending
		// while rows are rebuilt.
		VideoTest.waitForImage((ImageView) rows(dl).getView(0, null, list(dl)).findViewById(R.id.newspreimg));
		VideoTest.waitForImage((ImageView) rows(dl).getView(1, null, list(dl)).findViewById(R.id.newspreimg));
		pick(dl, 1);
		assertEquals(Arrays.asList("企业画册"), titles(dl));
		// On the downloads screen the screen itself starts the detail, so dl is the starter here
		// rather than main.
		opens(dl, 0, dl, DirActivity.class, "a1");
		pick(dl, 0);
		assertEquals(Arrays.asList("夏季养生讲座"), titles(dl));
		// The detail Intent is kept so the same video can be reopened after the download is
		// deleted.
		Intent detail = opens(dl, 0, dl, VideoDetailInfoActivity.class, "v2");

		delete(dl, 0);
		assertEquals(0, titles(dl).size());
		// Deleting a download row also removes its video file from the device.
		assertFalse(file.exists());
		Activity d = Robolectric.buildActivity(VideoDetailInfoActivity.class, detail).setup().get();
		// After deletion the detail offers the download again.
		assertEquals("下载视频", text(d, R.id.vdoowntext));
	}

	@Test
	public void aMemberSeesOnlyItsOwnFavouritesAndShares() throws Exception {
		// Each member's favourite and share is created under that member's login.
		LoginSupport.login("1001", "123456");
		VideoService.getinstance().favoriteMe(serverVideo("v2"));
		service(ISharedService.class).shareVideo(serverVideo("v3"));
		service(IUserService.class).logoff();
		LoginSupport.login("1002", "654321");
		// Another member sees neither list's rows.
		assertEquals(0, titles(openMine(0, FavoriteInfoActiveity.class)).size());
		assertEquals(0, titles(openMine(1, SharedInfoActiveity.class)).size());
		LoginSupport.login("1001", "123456");
		// Logging the first member back in shows its favourite again, so the rows were kept per
		// member, not dropped at logoff.
		assertEquals(Arrays.asList("夏季养生讲座"), titles(openMine(0, FavoriteInfoActiveity.class)));
	}
}
