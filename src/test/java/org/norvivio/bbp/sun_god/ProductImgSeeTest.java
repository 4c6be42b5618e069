/*
 * Exercises the product page (index 2) and the image-story page (index 5) of the main screen, plus
 * their galleries, viewers and detail page, against the stub server. setUp starts the backend and
 * builds SunGodActivity; page() switches the pager and waits for the grid's first rows, and
 * helpers scroll to the end, pick categories in the panel and send swipes and taps as real touch
 * sequences. Tests that change stub records or static fields put them back in finally blocks,
 * since the server and statics outlive each test. A few tests reach into private fields by
 * reflection to hold the app at a chosen point in its loading.
 */
package org.norvivio.bbp.sun_god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.norvivio.bbp.sun_god.TestBackend.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumImgsEntity;
import org.norvivio.bbp.sun_god.ebpa.ui.WellImageViewPager;
import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.imgsSee.dao.ImgSeeDao;
import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.imgsSee.ui.ImageShowActivity;
import org.norvivio.bbp.sun_god.imgsSee.service.ImgSeeService;
import org.norvivio.bbp.sun_god.imgsSee.ui.ImageShowActivityV2;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.product.service.ProductService;
import org.norvivio.bbp.sun_god.product.ui.ProductDetailActivity;
import org.norvivio.bbp.sun_god.product.ui.ProductImgShowActivity;
import org.norvivio.bbp.sun_god.product.ui.ProductImgShowActivityV2;
import org.norvivio.bbp.sun_god.shared.service.ISharedService;
import org.norvivio.bbp.sun_god.ui.Galleryimgactivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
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

/** Products (page 2, galleries, detail page) and image stories (page 5, viewers) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ProductImgSeeTest {

	/**
	 * Rebuilt by setUp for every test; all pages and the category panel are found through it.
	 */
	private SunGodActivity main;

	@Before
	public void setUp() {
		TestBackend.start();
		main = Robolectric.buildActivity(SunGodActivity.class).setup().get();
		// The view pager can still be null right after setup, so tests wait for it before
		// switching pages.
		waitUntil("the pages", () -> main.getViewPager() != null);
	}

	/** Opens a page of the main screen and waits for its first grid rows. */
	private GridView page(int index, int rows) {
		main.getViewPager().setCurrentItem(index);
		// Both the product page and the image-story page use the id productListView for their
		// grid, so one helper serves both.
		GridView grid = (GridView) main.getViewPager().findViewWithTag("indexv_" + index).findViewById(R.id.productListView);
		// Waits for an exact count, so a page loaded twice would fail here instead of passing.
		waitUntil("grid rows", () -> grid.getAdapter().getCount() == rows);
		return grid;
	}

	private static String cellTitle(GridView grid, int i) {
		return text(grid.getAdapter().getView(i, null, grid), R.id.videocolumntitle);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The user scrolls the grid to its end and lets go. */
	private static void scrollToEnd(AbsListView list) throws Exception {
		// Reads AbsListView's private mOnScrollListener by reflection to get the listener the app
		// installed.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(list);
		int n = list.getAdapter().getCount();
		// First visible n-2 with 2 visible out of n puts the last tile on screen; followed by an
		// idle state this is the app's signal to load the next page.
		l.onScroll(list, n - 2, 2, n);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Opens the category panel and taps the row with that name. */
	private void pick(String category) {
		categoryRow(category).performClick();
	}

	/** Opens the category panel; the row with that name. */
	private View categoryRow(String category) {
		ListView search = (ListView) main.findViewById(R.id.searchListView);
		// The panel is opened with categoryBut, and its rows may come asynchronously, so the
		// lookup is retried until a matching name appears; the last match wins.
		main.findViewById(R.id.categoryBut).performClick();
		int[] row = { -1 };
		waitUntil("category " + category, () -> {
			for (int i = 0; search.getAdapter() != null && i < search.getAdapter().getCount(); i++)
				if (text(search.getAdapter().getView(i, null, search), R.id.categoryName).equals(category)) row[0] = i;
			return row[0] >= 0;
		});
		// A fresh view for that row; its click listener is what picks the category.
		return search.getAdapter().getView(row[0], null, search);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The grid as drawn: the number of tiles laid out. */
	private static int tiles(GridView grid) {
		// getChildCount only reflects the tiles once layout has run, so it waits until no layout
		// is pending.
		waitUntil("layout", () -> !grid.isLayoutRequested());
		return grid.getChildCount();
	}

	/** A finger swipes from right to left across v. */
	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		float w = v.getWidth(), y = v.getHeight() / 2f;
		// An unlaid view has width 0 and the swipe would move nowhere.
		assertTrue(w > 0);
		// The finger goes down at 90% of the width, moves 10% left every 10 ms for 8 steps to 10%,
		// and lifts at 90 ms: a fast, long fling to the left.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		// Lets the pager's settle animation run out before the caller reads the current page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A finger taps v once. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Down and up 50 ms apart on the same point, short enough to count as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The view shows an image of the stub server (64 px wide; the placeholders are not). */
	private static boolean loaded(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		// 64 px is the width of the stub's images; placeholders have another width.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		assertNotNull(i);
		// Checks the Intent names the expected screen before building it, so a wrong start fails
		// here and not on a cast.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Favourite and share buttons: the local rows exist afterwards and the share chooser opens. */
	private static void favouriteAndShare(Activity a, String id, String category) throws Exception {
		a.findViewById(R.id.favoritebut).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Takes the first stored favourite of any category, so it must be the one just added.
		FavoriteEntity f = (FavoriteEntity) ((IFavoriteDao) Regeditor.getInstance().getService(IFavoriteDao.class)).findLis(null).get(0);
		assertEquals(id, f.getDetailid());
		assertEquals(category, f.getCategory());
		a.findViewById(R.id.sharedbut).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		// The share also marks the item as shared in the local store.
		assertTrue(((ISharedService) Regeditor.getInstance().getService(ISharedService.class)).isShared(id));
	}

	@Test
	public void productGridShowsProductsAndLoadsMore() throws Exception {
		GridView grid = page(2, 20);
		assertEquals(main.modelNames[2], StartTest.title(main, 2));
		assertEquals("活力口服液", cellTitle(grid, 0));
		tiles(grid);
		waitUntil("the cell image", () -> loaded(grid.getChildAt(0).findViewById(R.id.videocolumnImg)));
		scrollToEnd(grid);
		// The product grid has 22 products, so the second page adds 2.
		waitUntil("the next page", () -> grid.getAdapter().getCount() == 22);
		assertEquals("胶原蛋白片", cellTitle(grid, 21));
	}

	@Test
	public void productCategoryPickShowsThatCategoryAndClearsOnEmpty() {
		GridView grid = page(2, 20);
		pick("营养片剂");
		waitUntil("the category", () -> grid.getAdapter().getCount() == 12);
		assertEquals("钙维D咀嚼片", cellTitle(grid, 0));
		ListView search = (ListView) main.findViewById(R.id.searchListView);
		// The panel's first entry is the page's own name, modelNames[2], which lists every
		// product.
		assertEquals(main.modelNames[2], text(search.getAdapter().getView(0, null, search), R.id.categoryName));
		assertEquals("口服液", text(search.getAdapter().getView(1, null, search), R.id.categoryName));
		// a category with no products: the old tiles go
		pick("礼盒套装");
		waitUntil("the answer", () -> "没有更多信息".equals(ShadowToast.getTextOfLatestToast()));
		// Both the adapter and the drawn grid must be empty, so no tile of the previous category
		// stays on screen.
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(0, tiles(grid));
		// Picking the page's own entry clears the filter and brings back all 20 of the first page.
		pick(main.modelNames[2]);
		waitUntil("every product", () -> grid.getAdapter().getCount() == 20);
		assertEquals("活力口服液", cellTitle(grid, 0));
	}

	@Test
	public void productGalleryShowsImagesDescriptionFavouriteAndShare() throws Exception {
		GridView grid = page(2, 20);
		tiles(grid);
		grid.getChildAt(0).performClick();
		ProductImgShowActivityV2 a = open(ProductImgShowActivityV2.class, shadowOf(main).getNextStartedActivity());
		assertEquals("活力口服液", text(a.getWindow().getDecorView(), R.id.titleText));
		// The gallery container holds the pager as its first child.
		ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.gallery)).getChildAt(0);
		// Product p1 has 3 images in the stub.
		waitUntil("the images", () -> pager.getAdapter().getCount() == 3);
		waitUntil("the first image", () -> loaded(pager.getChildAt(0)));
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());

		View detail = a.findViewById(R.id.detailscrollview);
		assertEquals(View.INVISIBLE, detail.getVisibility());
		// The detail button toggles the description panel between VISIBLE and INVISIBLE.
		a.findViewById(R.id.productdetailbut).performClick();
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertTrue(text(detail, R.id.detailwebview).contains("精选原料"));
		a.findViewById(R.id.productdetailbut).performClick();
		assertEquals(View.INVISIBLE, detail.getVisibility());

		View top = a.findViewById(R.id.topCT);
		// A tap on the shown image hides the top bar, and a second tap shows it again.
		tap(pager.getChildAt(1));
		assertEquals(View.INVISIBLE, top.getVisibility());
		tap(pager.getChildAt(1));
		assertEquals(View.VISIBLE, top.getVisibility());
		// Products are stored with favourite category "4".
		favouriteAndShare(a, "p1", "4");
	}

	@Test
	public void productNewsItemOpensItsGallery() {
		ListView news = (ListView) main.findViewById(R.id.newsInfoListView);
		waitUntil("news rows", () -> news.getAdapter() != null && news.getAdapter().getCount() > 10);
		ListAdapter rows = ((HeaderViewListAdapter) news.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, news);
			if (text(row, R.id.newstitle).equals("新品上市：活力口服液")) row.performClick();
		}
		ProductImgShowActivityV2 a = open(ProductImgShowActivityV2.class, shadowOf(main).getNextStartedActivity());
		ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.gallery)).getChildAt(0);
		waitUntil("the images", () -> pager.getAdapter().getCount() == 3);
	}

	@Test
	public void productDetailPageOpensItsGalleryWhichPagesThroughAllImages() throws Exception {
		ProductEntity p = (ProductEntity) page(2, 20).getAdapter().getItem(0);
		ProductDetailActivity d = open(ProductDetailActivity.class, new Intent(main, ProductDetailActivity.class).putExtra("paramentity", p));
		// The button's label carries the image count once the detail has loaded, which is why the
		// test waits on it.
		waitUntil("the detail", () -> text(d.getWindow().getDecorView(), R.id.showImgsbut).equals("查看图库 (3)"));
		assertEquals("活力口服液", text(d.getWindow().getDecorView(), R.id.newsDetailTitle));
		waitUntil("the image", () -> loaded(d.findViewById(R.id.topimgview)));
		assertTrue(shadowOf((WebView) d.findViewById(R.id.detailwebview)).getLastLoadDataWithBaseURL().data.contains("精选原料"));
		favouriteAndShare(d, "p1", "4");

		d.findViewById(R.id.showImgsbut).performClick();
		// The started-intent queue is read through main's shadow even though d started the
		// gallery; the test depends on that queue holding starts from every activity.
		ProductImgShowActivity g = open(ProductImgShowActivity.class, shadowOf(main).getNextStartedActivity());
		ViewGroup gallery = (ViewGroup) ((ViewGroup) g.findViewById(R.id.gallery)).getChildAt(0);
		ViewPager pager = (ViewPager) gallery.getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		// Child 1 of the gallery's second child is the caption, which follows the current page.
		TextView caption = (TextView) ((ViewGroup) gallery.getChildAt(1)).getChildAt(1);
		assertEquals("瓶身正面：每瓶10毫升。", caption.getText().toString());
		// Two swipes move from page 0 to 1 and then to 2, the last image, whose caption is checked
		// after the loop.
		for (int i = 1; i < 3; i++) {
			Thread.sleep(600); // two touches within half a second are a double tap
			swipeLeft(pager);
			assertEquals(i, pager.getCurrentItem());
		}
		assertEquals("冲调建议：早晚各一支。", caption.getText().toString());
	}

	@Test
	public void productGalleryTakesNewImagesAndKeepsItsPlaceholder() {
		ProductEntity p = new ProductEntity();
		p.setId("p1");
		ProductImgShowActivity g = open(ProductImgShowActivity.class, new Intent(main, ProductImgShowActivity.class).putExtra("paramentity", p));
		WellImageViewPager gallery = (WellImageViewPager) ((ViewGroup) g.findViewById(R.id.gallery)).getChildAt(0);
		ViewPager pager = gallery.getViewpager();
		// p1 shows as two pages in this gallery.
		waitUntil("the images", () -> pager.getAdapter() != null && pager.getChildCount() == 2);
		List<PictureAlbumImgsEntity> gone = new ArrayList<PictureAlbumImgsEntity>();
		for (String name : new String[] { "gone1.png", "gone2.png" }) {
			PictureAlbumImgsEntity img = new PictureAlbumImgsEntity();
			img.setDescription(name);
			// These paths do not exist on the stub, so the loads fail and the pages keep the
			// placeholder.
			img.setMediaPath("http://127.0.0.1:" + TestBackend.start().port() + "/pcaunit/pcaimgs/" + name);
			gone.add(img);
		}
		for (int i = 0; i < 2; i++) { // the second list replaces pages that show the placeholder
			gallery.setImgs(gone);
			waitUntil("the new pages", () -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
		}
		// Replacing pages that show the placeholder must not recycle the shared placeholder
		// bitmap.
		BitmapDrawable placeholder = (BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable();
		assertFalse(placeholder.getBitmap().isRecycled());
	}

	@Test
	public void imageStoryGridLoadsMoreAndFiltersByCategory() throws Exception {
		GridView grid = page(5, 20);
		assertEquals(main.modelNames[5], StartTest.title(main, 5));
		assertEquals("健康讲座现场", cellTitle(grid, 0));
		tiles(grid);
		waitUntil("the cell image", () -> loaded(grid.getChildAt(0).findViewById(R.id.videocolumnImg)));
		scrollToEnd(grid);
		// The image-story grid has 21 stories, so the second page adds 1.
		waitUntil("the next page", () -> grid.getAdapter().getCount() == 21);
		pick("健康知识");
		waitUntil("the category", () -> grid.getAdapter().getCount() == 11);
		assertEquals("四季养生图解", cellTitle(grid, 0));
		pick("员工风采");
		// An empty category must both empty the adapter and show the end-of-list toast.
		waitUntil("the answer", () -> grid.getAdapter().getCount() == 0 && "没有更多信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, tiles(grid));
	}

	@Test
	public void imageStoryViewerShowsImagesWithDescriptionsFavouriteShareAndBack() throws Exception {
		GridView grid = page(5, 20);
		tiles(grid);
		grid.getChildAt(0).performClick();
		ImageShowActivity a = open(ImageShowActivity.class, shadowOf(main).getNextStartedActivity());
		ViewGroup viewer = (ViewGroup) ((ViewGroup) a.findViewById(R.id.gallery)).getChildAt(0);
		ViewPager pager = (ViewPager) viewer.getChildAt(0);
		waitUntil("the images", () -> pager.getAdapter().getCount() == 3);
		// The caption is nested in the viewer's second child; the top bar's children are the title
		// at 1, the back button at 2 and the counter "n/3" at 3.
		TextView caption = (TextView) ((ViewGroup) ((ViewGroup) viewer.getChildAt(1)).getChildAt(0)).getChildAt(1);
		ViewGroup top = (ViewGroup) viewer.getChildAt(2);
		assertEquals("讲座开场，会场座无虚席。", caption.getText().toString());
		assertEquals("1/3", ((TextView) top.getChildAt(3)).getText().toString());
		assertEquals("健康讲座现场", ((TextView) top.getChildAt(1)).getText().toString());
		swipeLeft(pager);
		assertEquals("营养专家讲解夏季饮食。", caption.getText().toString());
		assertEquals("2/3", ((TextView) top.getChildAt(3)).getText().toString());
		// Image stories are stored with favourite category "2".
		favouriteAndShare(a, "i1", "2");
		// The back button finishes the viewer.
		top.getChildAt(2).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void imageStoryViewerClosesWhenTheStoryIsGone() {
		ImageSeeEntity e = new ImageSeeEntity();
		e.setId("i99");
		e.setName("已删除的图说");
		ImageShowActivity a = open(ImageShowActivity.class, new Intent(main, ImageShowActivity.class).putExtra("paramentity", e));
		// i99 does not exist on the stub, so the viewer shows a toast and finishes itself.
		waitUntil("the answer", () -> a.isFinishing());
		assertEquals("数据不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imageStoryViewerV2ShowsTheStoryImages() {
		ImageSeeEntity e = new ImageSeeEntity();
		e.setId("i1");
		e.setName("健康讲座现场");
		ImageShowActivityV2 a = open(ImageShowActivityV2.class, new Intent(main, ImageShowActivityV2.class).putExtra("paramentity", e));
		ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.gallery)).getChildAt(0);
		waitUntil("the images", () -> pager.getAdapter().getCount() == 3);
		waitUntil("the first image", () -> loaded(pager.getChildAt(0)));
		tap(pager.getChildAt(0));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.topCT).getVisibility());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aRecycledProductTileDropsThePictureOfItsFormerProduct() {
		Map<String, Object> p2 = TestBackend.start().find("products", "id", "p2");
		// p2's image is pointed at a file the stub does not have, so when p1's tile is reused for
		// p2, only a dropped old picture leaves the tile without a loaded image.
		p2.put("middleImgPath", "gone.png");
		try {
			GridView grid = page(2, 20);
			pick("口服液");
			waitUntil("the category", () -> grid.getAdapter().getCount() > 1
					&& ((ProductEntity) grid.getAdapter().getItem(1)).getMiddleImgPath().endsWith("gone.png"));
			View tile = grid.getAdapter().getView(0, null, grid);
			waitUntil("the first picture", () -> loaded(tile.findViewById(R.id.videocolumnImg)));
			// Passing the tile as convertView makes the adapter reuse it for p2.
			grid.getAdapter().getView(1, tile, grid);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals("清润口服液", text(tile, R.id.videocolumntitle));
			assertFalse(loaded(tile.findViewById(R.id.videocolumnImg)));
		} finally {
			p2.put("middleImgPath", "orange.png");
		}
	}

	@Test
	public void productAndImageStorySearchesFindNamesWithSpacesAndAmpersands() {
		StubServer server = TestBackend.start();
		// Copies of existing records get new ids and names holding a space, a plus and an
		// ampersand, characters that carry meaning in a URL query; they are removed again in
		// finally.
		Map<String, Object> p = new HashMap<String, Object>(server.find("products", "id", "p11"));
		p.put("id", "p900");
		p.put("name", "钙+维D 咀嚼片 Q&A");
		Map<String, Object> s = new HashMap<String, Object>(server.find("imgsees", "id", "i1"));
		s.put("id", "i900");
		s.put("name", "讲座 Q&A");
		server.table("products").add(p);
		server.table("imgsees").add(s);
		try {
			ProductEntity pk = new ProductEntity();
			pk.keyWords = "钙+维D 咀嚼片 Q&A";
			assertEquals("p900", new ProductService().findProduct(pk).get(0).getId());
			ImageSeeEntity sk = new ImageSeeEntity();
			sk.keyWords = "讲座 Q&A";
			assertEquals("i900", new ImgSeeService().findImgs(sk).get(0).getId());
		} finally {
			server.table("products").remove(p);
			server.table("imgsees").remove(s);
		}
	}

	@Test
	public void productImageGalleryKeepsEachImageOnItsThumbnailsPage() {
		Map<String, Object> first = TestBackend.start().find("productimgs", "id", "pi1");
		ProductEntity p = new ProductEntity();
		p.setId("p1");
		// The first image's path is broken only while the detail is fetched, so the entity given
		// to the gallery names an image that will not load.
		first.put("mediaPath", "gone.png");
		try {
			// Galleryimgactivity reads this static field when it is built; it is cleared in
			// finally so no later test sees it.
			Galleryimgactivity.productEntity = new ProductService().findProductDetail(p);
		} finally {
			first.put("mediaPath", "red.png");
		}
		try {
			Galleryimgactivity g = Robolectric.buildActivity(Galleryimgactivity.class).setup().get();
			ViewPager pager = (ViewPager) g.findViewById(R.id.gallery);
			ViewGroup thumbs = (ViewGroup) g.findViewById(R.id.gallery1);
			// Only thumbnails 1 and 2 can load, since thumbnail 0 points at the missing file.
			waitUntil("the thumbnails", () -> loaded(thumbs.getChildAt(1)) && loaded(thumbs.getChildAt(2)));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(3, pager.getAdapter().getCount());
			// Clicking the third thumbnail must move the pager to page 2 even though the first
			// image failed.
			thumbs.getChildAt(2).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(2, pager.getCurrentItem());
		} finally {
			Galleryimgactivity.productEntity = null;
		}
	}

	@Test
	public void aCategoryPickedWhileAPageLoadsShowsThatCategoryAlone() throws Exception {
		// Run for the product page and then for the image-story page, each with its own category,
		// count and first title.
		categoryPickedWhileAPageLoads(2, 20, "营养片剂", 12, "钙维D咀嚼片");
		categoryPickedWhileAPageLoads(5, 20, "健康知识", 11, "四季养生图解");
	}

	/** Picks the category while the page's next-page result waits in its handler: the grid shows that category alone. */
	private void categoryPickedWhileAPageLoads(int index, int rows, String category, int count, String first) throws Exception {
		GridView grid = page(index, rows);
		View row = categoryRow(category);
		// Reaches main's private viewList, takes the page object at this index and its private
		// infoHandler, which receives the page's load results.
		Handler loads = (Handler) field(((List<?>) field(main, "viewList")).get(index), "infoHandler");
		scrollToEnd(grid);
		// Sleeps in 20 ms steps until a message with what 0, the next page's result, waits in that
		// handler, or until 30 s pass.
		for (long end = System.currentTimeMillis() + 30000; !loads.hasMessages(0) && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		// The category is picked while that page result is still queued.
		row.performClick();
		waitUntil("the category", () -> grid.getAdapter().getCount() >= count);
		// Waiting for at least count and then running the looper for a second lets a late
		// next-page result be handled, so an appended page would show as a higher count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(count, grid.getAdapter().getCount());
		assertEquals(first, cellTitle(grid, 0));
	}

	@Test
	public void imageStoryStoreKeepsListsAndFindsEveryStoredStory() throws Exception {
		ImgSeeDao dao = new ImgSeeDao(main);
		for (int i = 1; i <= 3; i++) {
			ImageSeeEntity e = new ImageSeeEntity();
			// All three stories share id "s1"; the store keeps all three, and a lookup by id
			// returns the last one stored.
			e.setId("s1");
			e.setName("开机图" + i);
			// Only the first story is marked as an app-start image, so a filter on that flag finds
			// exactly one.
			e.setTmpisAppstart(i == 1);
			dao.create(e);
		}
		assertEquals(3, dao.findLis(null).size());
		assertEquals(3, dao.findLis(new ImageSeeEntity()).size());
		ImageSeeEntity start = new ImageSeeEntity();
		start.setTmpisAppstart(true);
		assertEquals("开机图1", dao.findLis(start).get(0).getName());
		assertEquals(1, dao.findLis(start).size());
		ImageSeeEntity s1 = new ImageSeeEntity();
		s1.setId("s1");
		assertEquals("开机图3", ((ImageSeeEntity) dao.find(s1)).getName());
		// Deletes by id "s1", the id all three rows share.
		dao.del(s1);
	}

	@Test
	public void imagePagerTakesANewListKeepsItsPlaceholdersAndPassesTheTappedImage() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The ui package's WellImageViewPager, not the ebpa one imported above, built with no
		// attribute set and shown as the whole content.
		org.norvivio.bbp.sun_god.ui.WellImageViewPager well = new org.norvivio.bbp.sun_god.ui.WellImageViewPager(a, null);
		a.setContentView(well);
		well.setImgs(news(2));
		// A second list of four replaces the first of two, so the adapter must report 4.
		well.setImgs(news(4));
		ViewPager pager = well.getViewpager();
		assertEquals(4, pager.getAdapter().getCount());
		View[] tapped = { null };
		well.setItemclickListener(v -> tapped[0] = v);
		waitUntil("the layout", () -> pager.getWidth() > 0);
		// Jumps straight to the last page without smooth scrolling.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ImageView shown = well.getImgViews().get(3);
		// The page reached after the list change must still show a live placeholder bitmap.
		assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
		tap(pager);
		// The tap must pass on exactly the image view of the current page.
		assertSame(shown, tapped[0]);
	}

	/** News items whose pictures don't load, so their pages keep the placeholder. */
	private static List<MultNews> news(int n) {
		List<MultNews> l = new ArrayList<MultNews>();
		for (int i = 0; i < n; i++) {
			MultNews m = new MultNews();
			// Bare file names with no server never load.
			m.setMediaPath("gone" + i + ".png");
			l.add(m);
		}
		return l;
	}
}
