/*
 * Shows one product. The entity passed in fills the title and top image right away. Then a timer
 * thread fetches the full detail through the product service and posts it to a main-thread
 * handler. The handler replaces the entity and renders its description as HTML in a web view. The
 * gallery, favorite and share listeners all read the shared productEntity field, so after the
 * fetch they act on the refreshed entity.
 */
package org.norvivio.bbp.sun_god.product.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.product.service.IProductService;
import org.norvivio.bbp.sun_god.ushare.UShare;
import org.norvivio.bbp.sun_god.utils.Alert;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;

/**
 * 查看产品详情
 *
 */
public class ProductDetailActivity extends Activity{
	
	public ProductEntity productEntity = null;
	private IProductService productService = null; 
	
	private ProgressDialog progressDialog = null;

	ConfigEntity config=ConfigEntity.getInstance();
	private TextView titleview = null;
	
	private WebView infoContentText = null;
	private ImageView topimgview = null;
	private Button showImgsbut;
	
	public AsynImageLoader synloader =AsynImageLoader.getInstance();
	
	private Button backBut = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.productdetail);
		// The launching intent must carry the product under PARAMENTITY, because initViews reads
		// its name and media path immediately.
		productEntity=(ProductEntity)getIntent().getExtras().get(IProductService.PARAMENTITY);
		productService = Regeditor.getInstance().getService(IProductService.class);
		// Views must be bound before findFullInfo, since the handler later writes to showImgsbut
		// and the web view.
		initViews();
		findFullInfo();
	}
	
	private void initViews() {
		titleview= (TextView)findViewById(R.id.newsDetailTitle);
		titleview.setText(productEntity.getName());
		topimgview=(ImageView)findViewById(R.id.topimgview);
		showImgsbut = (Button)findViewById(R.id.showImgsbut);
		showImgsbut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The gallery opens only when the current entity holds at least one image;
				// otherwise a no-images alert is shown.
				if(productEntity!=null&&productEntity.proimgs!=null&&!productEntity.proimgs.isEmpty()){
					Intent intent = new Intent();
					intent.setClass(ProductDetailActivity.this, ProductImgShowActivity.class);
					intent.putExtra(IProductService.PARAMENTITY, productEntity);
					// Started through the main activity instance rather than this activity.
					SunGodActivity.getInstance().startActivity(intent);
				}else{
					Alert.alert(ProductDetailActivity.this, "该产品暂无图片。");
				}
			}
		});
		// Only the ImageView overload of the callback does work: it sets the bitmap when loading
		// produced one.
		synloader.loadImageAsyn(topimgview,productEntity.getMediaPath(),
				new AsynImageLoader.ImageCallback() {
					public void loadImage(String path, Bitmap bitmap) {
					}
					public void loadImage(ImageView imgv,String path,Bitmap bitmap) {
						if(bitmap!=null){
							imgv.setImageBitmap(bitmap);
						}
					}
					public void loadImage(int lineIndex, String lineName,
							Bitmap bitmap) {
				}},false);
		// Called to find and configure the web view ahead of showInfoContent; the returned view is
		// not needed here.
		getWebView();
		backBut = (Button)findViewById(R.id.listbut);
		backBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ProductDetailActivity.this.finish();
			}
		});
		
		findViewById(R.id.favoritebut).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					productService.favoriteMe(productEntity);
					Toast.makeText(topimgview.getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(topimgview.getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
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
	}
	
	/**
	 * Finds the web view only once. It turns on zoom with built-in controls and sets full width,
	 * wrap-content height and margins of 5 px on the sides and 3 px top and bottom.
	 */
	private WebView getWebView() {
		if(infoContentText==null){
			infoContentText =(WebView)findViewById(R.id.detailwebview);
			WebSettings settings = infoContentText.getSettings();
			settings.setBuiltInZoomControls(true);// 设置显示缩放按钮
			settings.setSupportZoom(true);// 支持缩放
		   	LinearLayout.LayoutParams txp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		   	txp3.setMargins(5, 3, 5, 3);
		   	infoContentText.setLayoutParams(txp3); 
		   	
		}
		return infoContentText;
	}
	
	public void proInfo(){
	}
	
	public void showproductEntity(){
		if(productEntity!=null){
			progressDialog = ProgressDialog.show(this, "数据加载", "正在努力加载...");   
		}
	}
	
	/**
	 * 装载产品详情
	 */
	private void showInfoContent(){
		// Closes the dialog opened by findFullInfo.
		if(progressDialog!=null)progressDialog.cancel();
		// When the fetch found nothing, the handler has already set the entity to null, and
		// rendering is skipped.
		if(productEntity!=null){
		   	// The label shows the image count; for example, 3 images give "查看图库 (3)", and a
		   	// missing list counts as 0.
		   	showImgsbut.setText("查看图库 ("+(productEntity.proimgs==null?0:productEntity.proimgs.size())+")");

			// The description is inserted as raw HTML inside a div whose font size comes from the
			// user config; a size of 16 gives font-size:16px.
			String html = "<div style='font-size:"+ config.getFontSize()+"px'>"+productEntity.getDescription()+"</div>";
			infoContentText.loadDataWithBaseURL(null,html, "text/html", "utf-8", null);
			infoContentText.requestFocus();
			infoContentText.setFocusableInTouchMode(true); //设置点时能得到焦点
		}
	}
		
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	public ProductEntity getproductEntity(){
		return this.productEntity;
	}
	
	public void setproductEntity(ProductEntity productEntity){
		this.productEntity=productEntity;
	}

	private void findFullInfo() {
		// Runs the network call on a Timer thread after 100 ms so it stays off the main thread.
		// The result comes back through infoDetailHander because only the main thread may touch
		// views.
		progressDialog = ProgressDialog.show(this, "数据加载", "正在努力加载...");   
		Timer t = new Timer(); 
		t.schedule(new TimerTask() {   
			   public void run() {   
				   ProductEntity tempEntity = productService.findProductDetail(productEntity);
				   Message msg = infoDetailHander.obtainMessage();
				   msg.obj=tempEntity;
				   infoDetailHander.sendMessage(msg);
			   }   
		}, 100);   	
	} 
	
	/**
	 * Created during construction on the main thread, so its messages are handled there.
	 */
	private Handler infoDetailHander = new Handler(){
		public void handleMessage(android.os.Message msg) {
			productEntity = (ProductEntity)msg.obj;
			showInfoContent();
		};
	};
}
