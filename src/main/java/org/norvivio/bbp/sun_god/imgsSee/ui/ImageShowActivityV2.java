/*
 * Full-screen viewer that pages through the images of the ImageSeeEntity passed in the intent
 * under "paramentity", using a HackyViewPager placed inside the gallery container. If the entity
 * arrives with no image list, a Timer task calls findTopImgs off the main thread and posts the
 * result to scrollImgsHandler. The handler then swaps in the first returned entity and rebinds the
 * adapter through setImgScollImgs. Tapping a page hides or shows the top bars. The favorite and
 * share buttons act on whatever entity is current at the time of the click.
 */
package org.norvivio.bbp.sun_god.imgsSee.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumImgsEntity;
import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.imgsSee.service.IImgSeeService;
import org.norvivio.bbp.sun_god.imgsSee.service.ImgSeeService;
import org.norvivio.bbp.sun_god.product.adaptors.ImageAdaptor;
import org.norvivio.bbp.sun_god.product.model.ProductImgsEntity;
import org.norvivio.bbp.sun_god.ui.photoView.HackyViewPager;
import org.norvivio.bbp.sun_god.ui.photoView.ImgViewPagerActivity;
import org.norvivio.bbp.sun_god.ushare.UShare;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.ViewUtil;

public class ImageShowActivityV2 extends ImgViewPagerActivity {
	private RelativeLayout newLayout = null;
	private LinearLayout topImgsLayout = null;

	private ProgransShowUtil progressDialog = new ProgransShowUtil();

	private IImgSeeService imgSeeService = new ImgSeeService();

	ImageAdaptor adp = null;

	public ImageSeeEntity imageSeeEntity = null;

	ConfigEntity config = ConfigEntity.getInstance();

	public AsynImageLoader synloader = null;

	private LinearLayout topCT = null;

	private View topScrollCT = null;

	/**
	 * The handler binds to the Looper of the thread that builds the activity, so this body runs
	 * there and may touch views. A null or empty list shows a "data missing" toast and closes the
	 * screen. A null first entry leaves the screen unchanged.
	 */
	private Handler scrollImgsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<ImageSeeEntity> imgLis = (List<ImageSeeEntity>) msg.obj;
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if (imgLis == null || imgLis.isEmpty()) {
				Toast.makeText(ImageShowActivityV2.this, "数据不存在", Toast.LENGTH_SHORT).show();
				finish();
			} else if (imgLis.get(0) != null) {
				imageSeeEntity = imgLis.get(0);
				setImgScollImgs();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This call must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.imageshowv2);
		synloader = AsynImageLoader.getInstance();
		// getExtras() returns null when the intent carries no extras, so callers must supply the
		// entity here; initViews reads it without a null check.
		imageSeeEntity = (ImageSeeEntity) getIntent().getExtras().get("paramentity");
		initViews();
	}

	private void initViews() {
		topImgsLayout = (LinearLayout) findViewById(R.id.gallery);
		topCT = (LinearLayout) findViewById(R.id.topCT);
		topScrollCT = findViewById(R.id.topScrollCT);
		adp = new ImageAdaptor();
		// The pager is built in code rather than in the layout. topImgsLayout and galleryLayer
		// both refer to the same gallery view.
		mViewPager = new HackyViewPager(this);
		final LinearLayout galleryLayer = (LinearLayout) findViewById(R.id.gallery);
		galleryLayer.addView(mViewPager);
		mViewPager.setAdapter(adp);

		// The fetch starts only when the entity lacks its images. Timer runs the task on its own
		// thread after 1 ms, so the service call does not block the UI, and the result reaches the
		// views only through the handler.
		if (imageSeeEntity.proimgs == null) {
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					List<ImageSeeEntity> topImgLis = imgSeeService.findTopImgs(imageSeeEntity);
					Message msg = scrollImgsHandler.obtainMessage();
					msg.obj = topImgLis;
					scrollImgsHandler.sendMessage(msg);
				}
			}, 1);// 1ms后获取数据
		}
		// This runs in both cases. With proimgs null it returns at once, and the pager stays empty
		// until the handler rebinds it.
		setImgScollImgs();

		adp.onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleViews();
			}
		};
		findViewById(R.id.favoritebut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failure is reported as a toast instead of crashing the click handler.
				try {
					imgSeeService.favoriteMe(imageSeeEntity);
					Toast.makeText(ImageShowActivityV2.this, "收藏成功", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(ImageShowActivityV2.this, "收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.sharedbut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share errors are only printed, so a failed share gives the user no feedback.
				try {
					UShare.shareWithText(v.getContext(), imageSeeEntity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ViewUtil.setSecondListhener(findViewById(R.id.vbottomct), true, true);
	}

	/**
	 * Each element of proimgs is cast to ProductImgsEntity, so any other type throws
	 * ClassCastException. Its description, id and media path are copied into a
	 * PictureAlbumImgsEntity, in the same order, and the new list replaces the adapter's images.
	 */
	private void setImgScollImgs() {
		List<PictureAlbumImgsEntity> imgLis = new ArrayList<>();
		if (imageSeeEntity == null || imageSeeEntity.proimgs == null) {
			return;
		}
		for (Object pimg : imageSeeEntity.proimgs) {
			ProductImgsEntity prodimgs = (ProductImgsEntity) pimg;

			final PictureAlbumImgsEntity paimg = new PictureAlbumImgsEntity();
			paimg.setDescription(prodimgs.getDescription());
			paimg.setId(prodimgs.getId());
			paimg.setMediaPath(prodimgs.getMediaPath());
			imgLis.add(paimg);
		}
		adp.setImgs(imgLis);
	}

	/**
	 * The tag on topCT serves as the hidden flag, with null meaning visible. INVISIBLE keeps the
	 * space the bars occupy, so the pager does not resize on each tap.
	 */
	public void toggleViews() {
		if (topCT.getTag() == null) {
			topCT.setTag(1);
			topCT.setVisibility(View.INVISIBLE);
			topScrollCT.setVisibility(View.INVISIBLE);
		} else {
			topCT.setTag(null);
			topCT.setVisibility(View.VISIBLE);
			topScrollCT.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
}
