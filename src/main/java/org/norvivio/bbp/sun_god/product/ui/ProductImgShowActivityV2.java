/*
 * Full-screen product viewer that shows a product's images in a swipeable pager over a white top
 * bar, with its HTML description in a toggleable panel and buttons to favorite or share it.
 * onCreate reads the product from the "paramentity" extra, puts a pager into the gallery
 * container, wires the views in initView, and then fills the pager from the product's proimgs in
 * setImgScollImgs. When proimgs is null, initView fetches top images on a Timer thread and posts
 * them to scrollImgsHandler. On the main thread, that handler swaps in the first returned product
 * and refills the pager. Tapping a page shows or hides the top bar.
 */
package org.norvivio.bbp.sun_god.product.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumImgsEntity;
import org.norvivio.bbp.sun_god.product.adaptors.ImageAdaptor;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.product.model.ProductImgsEntity;
import org.norvivio.bbp.sun_god.product.service.IProductService;
import org.norvivio.bbp.sun_god.product.service.ProductService;
import org.norvivio.bbp.sun_god.receiver.NewDataReceiver;
import org.norvivio.bbp.sun_god.ui.photoView.HackyViewPager;
import org.norvivio.bbp.sun_god.ui.photoView.ImgViewPagerActivity;
import org.norvivio.bbp.sun_god.ushare.UShare;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.ViewUtil;

public class ProductImgShowActivityV2 extends ImgViewPagerActivity {

	
	/**
	 * Comes from the intent extra in onCreate and can later be replaced by the first product that
	 * findTopImgs returns.
	 */
	public ProductEntity productEntity = null;

	 private View detailscrollview;
	private View mainRelativeLayotu;
	private TextView titleText;
	private LinearLayout topCT = null;
	ImageAdaptor adp = null;
	Animation alphaAnimation = null;

	Animation tanslateAnimate = null;

	private TextView detailView = null;

	private IProductService productService = new ProductService();

	private ConfigEntity config = ConfigEntity.getInstance();

	/**
	 * Rebuilt as a new list on every setImgScollImgs call, so each call replaces the pager
	 * contents rather than adding to them.
	 */
	List<PictureAlbumImgsEntity> imgLis = null;

	private LayoutInflater mLayoutInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// getExtras() must be non-null and must hold a ProductEntity under "paramentity", because
		// initView and setImgScollImgs read productEntity right after this line.
		productEntity = (ProductEntity) this.getIntent().getExtras().get(
				"paramentity");
		mLayoutInflater = LayoutInflater.from(this);
		setContentView(R.layout.productimageshowv2);
		adp = new ImageAdaptor();
		// mViewPager is not declared in this class, so it comes from the superclass; the layout
		// must contain a LinearLayout with id gallery to host it.
		mViewPager = new HackyViewPager(this);
		((LinearLayout) findViewById(R.id.gallery)).addView(mViewPager);
		mViewPager.setAdapter(adp);
		initView();
		// Runs after initView starts any background fetch; if proimgs is null, this leaves the
		// pager empty until scrollImgsHandler delivers results.
		setImgScollImgs();
		// Taps passed to this listener call toggleViews to hide or show the top bar.
		adp.onClickListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleViews();
			}
		};
	}

	@Override
	protected void onDestroy() {

		NewDataReceiver.checkIsPushForOpenSunGodActivity(this);

		super.onDestroy();
	}

	public void initView() {
		// The service call runs on a Timer thread after 1 ms so the UI thread is not blocked, and
		// the result reaches the views only through scrollImgsHandler on the main thread.
		if (productEntity.proimgs == null) {
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					List<ProductEntity> topImgLis = productService
							.findTopImgs(productEntity);
					Message msg = scrollImgsHandler.obtainMessage();
					msg.obj = topImgLis;
					scrollImgsHandler.sendMessage(msg);
				}
			}, 1);
		}
		topCT = ((LinearLayout) findViewById(R.id.topCT));
		titleText = ((TextView) findViewById(R.id.titleText));

		detailscrollview = findViewById(R.id.detailscrollview);

		topCT.setBackgroundColor(Color.WHITE);

		findViewById(R.id.productdetailbut).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Anything other than VISIBLE, including GONE, counts as hidden and
						// becomes VISIBLE; INVISIBLE keeps the panel's layout space.
						if(	detailscrollview.getVisibility()==View.VISIBLE){
							detailscrollview.setVisibility(View.INVISIBLE);
						}else{
							detailscrollview.setVisibility(View.VISIBLE);
						}
					
					}
				});
		findViewById(R.id.favoritebut).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any exception from favoriteMe shows the failure toast instead of
						// crashing; the success toast shows only if the call returns.
						try {
							productService.favoriteMe(productEntity);
							Toast.makeText(v.getContext(), "收藏成功",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(v.getContext(), "收藏失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		findViewById(R.id.sharedbut).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							UShare.shareWithText(v.getContext(), productEntity);
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				});

		
		
		initWebView();
		
		titleText.setText(productEntity.getName());
		ViewUtil.setSecondListhener(findViewById(R.id.bottomct), true, true);
	}

	/**
	 * Builds the description text only once by wrapping it in a div with white text and the
	 * configured pixel font size, then parsing that with Html.fromHtml; later calls return the
	 * cached view.
	 */
	private TextView initWebView() {
		if (detailView == null) {
			detailView = ((TextView) findViewById(R.id.detailwebview));
			String html = "<div style='color:#fff;ligne-height:150%;line-height:22px;font-size:"
					+ config.getFontSize() + "px'>";
			html += productEntity.getDescription();
			html += "</div>";
			detailView.setText(Html.fromHtml(html));
			detailView.requestFocus();
			detailView.setFocusableInTouchMode(true);
			
		}
		return detailView;
	}

	/**
	 * Each proimgs element must be a ProductImgsEntity; only its id and media path are copied into
	 * album entries. When proimgs is null the adapter is left untouched.
	 */
	private void setImgScollImgs() {
		imgLis = new ArrayList<PictureAlbumImgsEntity>();
		if (productEntity != null && productEntity.proimgs != null) {
			for (Object pimg : productEntity.proimgs) {
				ProductImgsEntity prodimgs = (ProductImgsEntity) pimg;
				PictureAlbumImgsEntity paimg = new PictureAlbumImgsEntity();
				paimg.setId(prodimgs.getId());
				paimg.setMediaPath(prodimgs.getMediaPath());
				imgLis.add(paimg);
			}
			adp.setImgs(imgLis);
		}
	}

	/**
	 * The tag records the state: null means the bar is shown, and 1 means it is hidden, so the
	 * first call hides it.
	 */
	public void toggleViews() {
		if (topCT.getTag() == null) {
			topCT.setTag(1);
			topCT.setVisibility(View.INVISIBLE);
		} else {
			topCT.setTag(null);
			topCT.setVisibility(View.VISIBLE);
		}
	}

	private Handler scrollImgsHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(final Message msg) {
			List<ProductEntity> imgLis = (List<ProductEntity>) msg.obj;
			// A null list, an empty list, or a null first element leaves the product and pager
			// unchanged; only the first element is ever used.
			if (imgLis != null && !imgLis.isEmpty()
					&& imgLis.get(0) != null) {
				productEntity = imgLis.get(0);

				setImgScollImgs();
			}
		}
	};

}
