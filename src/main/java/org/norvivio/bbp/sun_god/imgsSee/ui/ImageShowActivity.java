/*
 * Shows a full-screen pager with the images of one image-story entity passed in the launching
 * intent, plus favourite and share buttons. If the entity arrives without its image list, a Timer
 * thread queries the top-images endpoint filtered by that entity. scrollImgsHandler then replaces
 * the entity with the first result and fills the pager, and closes the screen if nothing comes
 * back. setImgScollImgs converts each ProductImgsEntity into a PictureAlbumImgsEntity for the
 * pager and does nothing while the image list is null.
 */
package org.norvivio.bbp.sun_god.imgsSee.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumImgsEntity;
import org.norvivio.bbp.sun_god.ebpa.ui.WellImageViewPagerV3;
import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.imgsSee.service.IImgSeeService;
import org.norvivio.bbp.sun_god.imgsSee.service.ImgSeeService;
import org.norvivio.bbp.sun_god.product.model.ProductImgsEntity;
import org.norvivio.bbp.sun_god.receiver.NewDataReceiver;
import org.norvivio.bbp.sun_god.ushare.UShare;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.ViewUtil;

/**
 * ImageShowActivity
 * 
 * @Description: 图说详情展示
 */
public class ImageShowActivity extends Activity{
	/**用于显示整个界面**/
	private RelativeLayout newLayout =  null;
	/**上下滚动imageview**/
	private WellImageViewPagerV3 imgscrollview;
	/**轮播图片父视图 **/
	private LinearLayout topImgsLayout = null;
	/**对话框**/
	private ProgransShowUtil progressDialog = new ProgransShowUtil();
	/**图说服务类**/
	private IImgSeeService imgSeeService = new ImgSeeService();
	/**传参**/
	public ImageSeeEntity imageSeeEntity = null;
	
	ConfigEntity config = ConfigEntity.getInstance();
	/**图片异步加载类**/
	public AsynImageLoader synloader = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题，全屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the feature request above this gives a title-less full-screen window; the
        // feature request has to come before setContentView.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView(R.layout.imageshow);
		synloader = AsynImageLoader.getInstance();
		// getExtras() is null when the intent carries no extras, so the launcher must set this
		// entity extra.
		imageSeeEntity = (ImageSeeEntity) getIntent().getExtras().get("paramentity");
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		 //检测推送跳转指定 activity
		 NewDataReceiver.checkIsPushForOpenSunGodActivity(this);
		 super.onDestroy();
	}

	/**
	 * 
	 * initViews: 初始化各个组件
	 * <p>
	 *  void
	 */
	private void initViews() {
		topImgsLayout = (LinearLayout) findViewById(R.id.gallery);
		
		imgscrollview = new WellImageViewPagerV3(topImgsLayout.getContext(), null);
		imgscrollview.setTopTitle(imageSeeEntity.getName());
		imgscrollview.setBackgroundColor(Color.BLACK);
		imgscrollview.imgScaletype = ImageView.ScaleType.FIT_CENTER;
		/**关闭按钮事件**/
		imgscrollview.backButClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回
				ImageShowActivity.this.finish();
			}
		};
		// An entity without an image list is completed from the server, and passing the entity
		// lets its id filter the query.
		if(imageSeeEntity.proimgs == null){
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					List<ImageSeeEntity> topImgLis 
					= imgSeeService.findTopImgs(imageSeeEntity);
					Message msg = scrollImgsHandler.obtainMessage();
					msg.obj = topImgLis;
					scrollImgsHandler.sendMessage(msg);
					}
			}, 1);
		}
		// setImgScollImgs also runs right away; with a null image list it leaves the pager empty
		// until the handler fills it.
		topImgsLayout.addView(imgscrollview);
		setImgScollImgs();
		LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		imgscrollview.setLayoutParams(layoutparam);
		findViewById(R.id.favoritebut).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
					imgSeeService.favoriteMe(imageSeeEntity);
					// Shown whenever favoriteMe returns, including when the item was already saved
					// and nothing new was written.
					Toast.makeText(ImageShowActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(ImageShowActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
				}
			}});
		findViewById(R.id.sharedbut).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// Share errors are only printed, and the user sees no message.
					UShare.shareWithText(v.getContext(), imageSeeEntity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		
		
		ViewUtil.setSecondListhener(findViewById(R.id.vbottomct),true,true);
	}
	
	/**滚动视图图片**/
	private Handler scrollImgsHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			List<ImageSeeEntity> imgLis = (List<ImageSeeEntity>) msg.obj;
			if(progressDialog!=null)
				progressDialog.cancel();
			if(imgLis!=null&&!imgLis.isEmpty()){
				// Only the first result is used, and it replaces the passed entity, so later
				// favourite and share act on the server copy.
				ImageSeeEntity first = imgLis.get(0);
				if(first!=null){
					imageSeeEntity = first;
					setImgScollImgs();
				}
			}else{
				Toast.makeText(ImageShowActivity.this, "数据不存在", Toast.LENGTH_SHORT).show();
				// An empty or failed lookup closes the screen because there is nothing to show.
				ImageShowActivity.this.finish();
			}
		}
	};
	/**给轮播图片赋值**/
	private void setImgScollImgs() {
		List<PictureAlbumImgsEntity> imgLis = new ArrayList<PictureAlbumImgsEntity>();
		if(imageSeeEntity!=null&&imageSeeEntity.proimgs!=null){
			for(Object pimg:imageSeeEntity.proimgs){
				// Every element must be a ProductImgsEntity, or this cast throws
				// ClassCastException.
				ProductImgsEntity prodimgs = (ProductImgsEntity)pimg;
				PictureAlbumImgsEntity paimg = new PictureAlbumImgsEntity();
				paimg.setDescription(prodimgs.getDescription());
				paimg.setId(prodimgs.getId());
				paimg.setMediaPath(prodimgs.getMediaPath());
				imgLis.add(paimg);				
			}	
			// The pager is updated only when an image list exists.
			imgscrollview.setImgs(imgLis);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		super.onCreateOptionsMenu( menu );
		// Returning true allows the options menu to be shown, though nothing is added to it here.
		return true;
	}
}
