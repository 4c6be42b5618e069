/*
 * Shows the journals related to a directory entry passed in through the intent. onCreate reads the
 * DirEntity extra, builds a query EbookEntity keyed by its master id, and adds a
 * WellEbookViewPager to the layout. findEbooks then runs the service query on a Timer thread after
 * 100 ms and posts to a main-thread Handler. That handler's showInfoContent gives the list to the
 * pager and jumps to the entry whose id equals the directory's tid, and the pager's back image
 * finishes the activity.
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
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.ebpa.model.DirEntity;
import org.norvivio.bbp.sun_god.ebpa.model.EbookEntity;
import org.norvivio.bbp.sun_god.ebpa.service.IPictureAlbumService;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;

public class EbookShowActivity extends Activity {
	//当前选择的实体对象。
	public DirEntity direntity = null;
	public EbookEntity ebook = null;
	private IPictureAlbumService ebpaService = null;
	private ProgransShowUtil progressDialog = new ProgransShowUtil();
	ConfigEntity config = ConfigEntity.getInstance();
	private List<EbookEntity> entityLis = new ArrayList<EbookEntity>();
	LinearLayout imgsct = null;
	WellEbookViewPager wellView = null;
	private Button backBut = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.picturealbum);
		ebook = new EbookEntity();
		// The launching intent must carry a DirEntity under the key "paramentity"; its master id
		// is the only field set on the query object.
		direntity = (DirEntity) getIntent().getExtras().get("paramentity");
		ebook.setPicId(direntity.getMasterId());
		ebpaService  =  Regeditor.getInstance().getService(IPictureAlbumService.class);
		//初始化所有组件对象。
		initViews();
		//启动线程查询分类相关期刊。
		findEbooks();
	}


	private void initViews(){    
		imgsct = (LinearLayout) this.findViewById(R.id.imgsct);
		wellView = new WellEbookViewPager(this, null);
		// The DirEntity's masterEntity must be non-null, since its name becomes the pager title.
		wellView.setTopTitle(direntity.masterEntity.getName());
		wellView.backButClickListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EbookShowActivity.this.finish();
			}
		};
		imgsct.addView(wellView);
	}

	/**
	 * Built while the activity is constructed on the main thread, so a message sent from the Timer
	 * thread runs showInfoContent where views may be touched.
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
			wellView.setEbooks(entityLis);
			//定位到当前选择的期刊。
			if(entityLis != null){
				for(int i=0 ; i<entityLis.size() ; i++){

					// Ids are compared with equals, so each entry id must be non-null; with no
					// match the pager stays on the page setEbooks already drew, index 0 for a
					// fresh pager.
					if(entityLis.get(i).getId().equals(direntity.getTid())){
						wellView.showInfoContent(i);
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
	 * 查询相关的期刊。
	 */
	private void findEbooks() {
		progressDialog.show(EbookShowActivity.this,"数据加载","正在努力加载...");
		Timer t=new Timer();
		t.schedule(new TimerTask(){
			@Override
			public void run() {
				// The result replaces entityLis before the message is sent, so the handler always
				// reads the list this query returned.
				entityLis = ebpaService.findEbooks(ebook);
				Message msg = infoDetailHander.obtainMessage();
				infoDetailHander.sendMessage(msg);
			}
		}, 100);
	}
}
