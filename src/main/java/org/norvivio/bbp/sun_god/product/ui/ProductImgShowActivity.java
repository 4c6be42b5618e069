/*
 * Shows a product's images full screen in a swipeable pager, with a description overlay and
 * buttons for favorite, share and toggling the detail. The product arrives through the intent. If
 * it has no image list, a timer thread asks the service for top images, and a main-thread handler
 * swaps in the first returned product and refills the pager. The description text is set once,
 * from the entity that was passed in.
 */
package org.norvivio.bbp.sun_god.product.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumImgsEntity;
import org.norvivio.bbp.sun_god.ebpa.ui.WellImageViewPager;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.product.model.ProductImgsEntity;
import org.norvivio.bbp.sun_god.product.service.IProductService;
import org.norvivio.bbp.sun_god.product.service.ProductService;
import org.norvivio.bbp.sun_god.ushare.UShare;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.ViewUtil;

public class ProductImgShowActivity extends Activity{
	
	private WellImageViewPager imgscrollview;// 图片滚动广告
	
	private RelativeLayout newLayout=null;
	private LinearLayout topImgsLayout = null;
	
	/**进度条**/
	private ProgransShowUtil progressDialog=	new ProgransShowUtil();

	/**
	 * Created directly rather than taken from the registry.
	 */
	private IProductService productService = new ProductService();	
	public ProductEntity productEntity = null; 
	
	ConfigEntity config=ConfigEntity.getInstance();
	public AsynImageLoader synloader =AsynImageLoader.getInstance();
	
	private TextView infoContentText = null;
	
	private View detailView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.productimageshow);
		// The launching intent must carry the product under PARAMENTITY, because initViews reads
		// its images, name and description at once.
		productEntity=(ProductEntity)getIntent().getExtras().get(IProductService.PARAMENTITY);
		initViews();
	}
	
	private void initViews() {
		topImgsLayout=(LinearLayout)findViewById(R.id.gallery);
		detailView = findViewById(R.id.detailscrollview);
		// The pager is built in code with the gallery's context and added to that layout below.
		imgscrollview =	new WellImageViewPager(topImgsLayout.getContext(),null);	 
		imgscrollview.imgScaletype = ImageView.ScaleType.CENTER_INSIDE;
		// Images are fetched only when the list is null; a list that exists but is empty is shown
		// as it is.
		if(productEntity.proimgs==null){
		// A 1 ms delay is enough to move the service call off the main thread; the result returns
		// through scrollImgsHandler.
		Timer t = new Timer(); 
		t.schedule(new TimerTask() {   
			   public void run() {   
				   List<ProductEntity> topImgLis=productService.findTopImgs(productEntity);				
			   Message msg = scrollImgsHandler.obtainMessage();				   
			   msg.obj=topImgLis;				   
			   scrollImgsHandler.sendMessage(msg);   
			   }   
		}, 1);  	
		}
		imgscrollview.backButClickListener = new View.OnClickListener(){
			public void onClick(View v) {
				ProductImgShowActivity.this.finish();
			}
		};
		imgscrollview.setTopTitle(productEntity.getName());
		topImgsLayout.addView(imgscrollview);
		imgscrollview.getTextandBacklayout().setTag("noshow");
		// The pager's title-and-back bar starts hidden.
		imgscrollview.getTextandBacklayout().setVisibility(View.INVISIBLE);
		// Fills the pager now from any images already on the entity; the handler calls this again
		// once a fetch returns.
		setImgScollImgs();
		
		findViewById(R.id.productdetailbut).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles the description panel. Before showing it, the pager's single-touch
				// handling is triggered.
				if(detailView.getVisibility()==View.VISIBLE){
					detailView.setVisibility(View.INVISIBLE);
				}else{
					imgscrollview.onSingleTouch();
					detailView.setVisibility(View.VISIBLE);
				}
			}
		});
		//收藏
		findViewById(R.id.favoritebut).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					productService.favoriteMe(productEntity);
					Toast.makeText(topImgsLayout.getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(topImgsLayout.getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		findViewById(R.id.sharedbut).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				try{
					UShare.shareWithText(v.getContext(),productEntity);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		

		initWebView();
		ViewUtil.setSecondListhener(findViewById(R.id.bottomct),true,true);
	}
	
	
	/**
	 * Walks proimgs, whose elements must be ProductImgsEntity or the cast throws, and copies each
	 * image's id, description and path. The pager is left untouched when the entity or its list is
	 * null.
	 */
	private void setImgScollImgs() {
		List<MultNews> mnewlis=new ArrayList<MultNews>();
		List<PictureAlbumImgsEntity> imgLis=new ArrayList<PictureAlbumImgsEntity>();
		if(productEntity!=null&&productEntity.proimgs!=null){
			for(Object pimg : productEntity.proimgs){
				ProductImgsEntity prodimgs = (ProductImgsEntity)pimg;
				MultNews mn = new MultNews();
				mn.setTitle(prodimgs.getDescription());				//描述
				mn.setId(prodimgs.getId());						//id
				mn.setMediaPath(prodimgs.getMediaPath());
				mnewlis.add(mn);
				
				// Only imgLis is handed to the pager, carrying each image's id, description and path.
				PictureAlbumImgsEntity paimg = new PictureAlbumImgsEntity();
				paimg.setId(prodimgs.getId());
				paimg.setDescription(prodimgs.getDescription());
				paimg.setMediaPath(prodimgs.getMediaPath());
				imgLis.add(paimg);
			}
			imgscrollview.setImgs(imgLis);
		}
	}

	/**
	 * Fills a TextView rather than a web view. The description is wrapped in a white div with a 22
	 * px line height and the configured font size, then converted with Html.fromHtml, which keeps
	 * only the tags it supports. It runs once with the entity from the intent.
	 */
	private TextView initWebView() {
		if(infoContentText==null){
			infoContentText =(TextView)findViewById(R.id.detailwebview);

			String html = "<div style='color:#fff;ligne-height:150%;line-height:22px;font-size:"+ config.getFontSize()+"px'>"+productEntity.getDescription()+"</div>";
			infoContentText.setText(Html.fromHtml(html));
			infoContentText.requestFocus();
			infoContentText.setFocusableInTouchMode(true); //设置点时能得到焦点
		}
		return infoContentText;
	}

		
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
		
		/**
		 * Created during construction on the main thread, so the fetched list is applied to views
		 * there.
		 */
		private Handler scrollImgsHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				List<ProductEntity> imgLis=(List<ProductEntity>)msg.obj;	
				if(progressDialog!=null)progressDialog.cancel();
				// A null result (failed or empty reply) or an empty list shows a no-more-info
				// toast and keeps the current images.
				if(imgLis==null||imgLis.isEmpty()){
					Toast.makeText(ProductImgShowActivity.this, "没有更多信息", Toast.LENGTH_SHORT).show();
				}else{
					// Only the first product is used. It replaces productEntity, so favorite and
					// share then act on it, while the description text keeps the original entity's
					// content.
					if(imgLis.get(0)!=null){
						productEntity = imgLis.get(0);
						setImgScollImgs();
					}
				}
			};
		};
}
