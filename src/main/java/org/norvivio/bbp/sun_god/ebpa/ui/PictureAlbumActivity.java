/*
 * Shows the images of a picture album chosen through a directory entry passed in the intent.
 * onCreate builds a query entity from the entry's master id and puts a WellImageViewPagerV3 into
 * the layout. findImgs runs the service query on a Timer thread after 100 ms and posts to a
 * main-thread Handler, whose showInfoContent gives the images to the pager and scrolls to the one
 * whose id equals the entry's tid.
 */
package org.norvivio.bbp.sun_god.ebpa.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.ebpa.model.DirEntity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumImgsEntity;
import org.norvivio.bbp.sun_god.ebpa.service.IPictureAlbumService;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;

public class PictureAlbumActivity extends Activity {


	//当前选择的实体对象。
	public DirEntity direntity = null;
 
	public PictureAlbumImgsEntity picimgentity = null;
	private IPictureAlbumService ebpaService = null;
	private ProgransShowUtil progressDialog = new ProgransShowUtil();
	ConfigEntity config = ConfigEntity.getInstance();
	private List<PictureAlbumImgsEntity> entityLis = new ArrayList<PictureAlbumImgsEntity>();
	LinearLayout imgsct = null;
	WellImageViewPagerV3 wellImgView = null;
	private Button backBut = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.picturealbum);
		picimgentity = new PictureAlbumImgsEntity();
		// The intent must carry a DirEntity under "paramentity"; only its master id is copied into
		// the query entity.
		direntity = (DirEntity) getIntent().getExtras().get("paramentity");
		picimgentity.setPicId(direntity.getMasterId());
		ebpaService  =  Regeditor.getInstance().getService(IPictureAlbumService.class);
		//初始化所有组件对象。
		initViews();
		//启动线程查询相册相关图片。
		findImgs();
	}


	private void initViews(){    
		imgsct = (LinearLayout) this.findViewById(R.id.imgsct);
		wellImgView = new WellImageViewPagerV3(this, null);
		// masterEntity must be non-null because its name is used as the title.
		wellImgView.setTopTitle(direntity.masterEntity.getName());
		// Set before any images reach the pager, so each image is scaled to fit inside the view
		// while keeping its aspect ratio.
		wellImgView.imgScaletype = ImageView.ScaleType.FIT_CENTER;
		wellImgView.backButClickListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictureAlbumActivity.this.finish();
			}
		};
		imgsct.addView(wellImgView);
	}

	/**
	 * Created on the main thread, so showInfoContent runs there even though the message comes from
	 * the Timer thread.
	 */
	private Handler infoDetailHander = new Handler(){
		@Override
		public void handleMessage(Message msg){
			showInfoContent();
		}
	};

	private void showInfoContent() {

		if(progressDialog != null)
			progressDialog.cancel();
		if(entityLis != null){
			wellImgView.setImgs(entityLis);
			//定位到当前选择的图片。
			if(entityLis != null){
				for(int i=0 ; i<entityLis.size() ; i++){

					// Ids are compared with equals, so each image id must be non-null; the loop
					// stops at the first match.
					if(entityLis.get(i).getId().equals(direntity.getTid())){
						// The true flag makes the pager scroll to the matching image with
						// animation instead of jumping.
						wellImgView.getViewpager().setCurrentItem(i, true);
						return;
					}

				}
			}
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * 查询相关的图片。
	 */
	private void findImgs() {
		progressDialog.show(PictureAlbumActivity.this,"数据加载","正在努力加载...");
		Timer t=new Timer();
		t.schedule(new TimerTask(){
			@Override
			public void run() {
				// entityLis is assigned before the message is sent, so the handler sees this
				// query's result.
				entityLis = ebpaService.findPictureAlbums(picimgentity);
				Message msg = infoDetailHander.obtainMessage();
				infoDetailHander.sendMessage(msg);
			}
		}, 100);
	}
}
