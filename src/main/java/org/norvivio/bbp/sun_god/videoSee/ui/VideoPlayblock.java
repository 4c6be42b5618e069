/*
 * Builds the video screen block: an inflated layout with a scrolling image pager at the top and a
 * flow of video tiles below, filled from the video service. Each fetch runs once on its own Timer
 * thread, and results return to the UI thread through one of three Handlers (videos, categories,
 * top images). Each Handler cancels the shared progress dialog, then lays out views or shows a
 * toast when the list is null or empty. Picking a category in the search list sets the category id
 * on the shared query entity, clears the tiles and fetches again.
 */
package org.norvivio.bbp.sun_god.videoSee.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.adaptors.BaseUIBase;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.ui.FlowView;
import org.norvivio.bbp.sun_god.ui.imgScroll.ImageScrollViewPager;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.ViewUtil;
import org.norvivio.bbp.sun_god.videoSee.adaptors.SearchItemAdaptor;
import org.norvivio.bbp.sun_god.videoSee.model.VideoCategoryEntity;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.service.IVideoService;
import org.norvivio.bbp.sun_god.videoSee.service.VideoService;

public class VideoPlayblock extends BaseUIBase<VideoCategoryEntity> {
 
	private RelativeLayout videoLayout = null;
	private LinearLayout topImgsLayout = null;
	private FlowView viewList = null;
	private ListView searchListView = null;
	private ProgransShowUtil progressDialog = new ProgransShowUtil();
	private SearchItemAdaptor searchItemAdaptor = null;
	private ImageScrollViewPager imgscrollview;
	private VideoEntity paramEntity = new VideoEntity();
	private IVideoService videoservice = VideoService.getinstance();
	public AsynImageLoader synloader= AsynImageLoader.getInstance();
	public  VideoPlayblock(Context c){
		super(c);
		if(videoLayout==null){
			videoLayout = (RelativeLayout)LayoutInflater.from(c).inflate(R.layout.videoinfoblock, null);
			topImgsLayout = (LinearLayout) videoLayout.findViewById(R.id.topImgLayout);
			viewList = (FlowView) videoLayout.findViewById(R.id.videoLisCT);
			// The search list belongs to the activity singleton, not to this block's layout, so
			// that activity must already exist and contain this view.
			searchListView = (ListView)SunGodActivity.getInstance().findViewById(R.id.searchListView);
			
			((TextView)videoLayout.findViewById(R.id.topModelName)).setText("视频");
			// The Handler fields are initialised after super(c) returns and before this body runs,
			// so they exist when bindData starts its background work.
			bindData();
		}
	}
	@Override
	public RelativeLayout getView() {
		return videoLayout;
	}
	private void bindData(){
		topImgsLayout.removeAllViews();
		this.imgscrollview = new ImageScrollViewPager(topImgsLayout.getContext(), null);
		topImgsLayout.addView(this.imgscrollview);
		findVideos();
		// Fetches the top images off the UI thread and posts them to scrollImgsHandler, which
		// builds the pager items on the UI thread.
		Timer t = new Timer();
		t.schedule(new TimerTask(){
			@Override
			public void run() {
				Message msg = videoHandler.obtainMessage();
		        List<VideoEntity> topImgLis = videoservice.findTopImgs(null);
				Message msg_img = scrollImgsHandler.obtainMessage();
				msg_img.obj = topImgLis;
				scrollImgsHandler.sendMessage(msg_img);
		        
			}},1);
	}

	
	public void findVideos(){
		
				// Whichever Handler runs first cancels this dialog, so it can close when the top
				// images arrive even if the video list is still loading.
				progressDialog.show(viewList.getContext(), "获取最新视频", "正在努力加载...");
				
				Timer t = new Timer();
				t.schedule(new TimerTask(){
					@Override
					public void run() {
						// paramEntity carries the current filter; after a category pick its
						// category id narrows this query.
						List<VideoEntity> tempLis = videoservice.findVideo(paramEntity,"findForMobil");
						Message msg = videoHandler.obtainMessage();
						msg.obj = tempLis;
						videoHandler.sendMessage(msg);
					}},1);
	}


	@Override
	public int getUICode() { 
		return 0;
	}
	/**
	 * Builds a new adapter on every call and wires its item clicks; a null or empty list leaves
	 * the current adapter in place.
	 */
	public void updateSearchView(List<VideoCategoryEntity> categoryLis) {
		if (categoryLis != null && !categoryLis.isEmpty()) {
			
			searchItemAdaptor = new SearchItemAdaptor(videoLayout.getContext(), categoryLis);
			searchListView.setAdapter(searchItemAdaptor);
			searchItemAdaptor.notifyDataSetChanged();
			searchItemAdaptor.setItemDoSearchListener(new searchItemClickListener());
		}
	}
	/**
	 * Reads the clicked item's position from the view's tag, cast to Integer, so the adapter must
	 * tag each item view that way.
	 */
	class searchItemClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			VideoCategoryEntity nc = searchItemAdaptor.getItem((Integer) v.getTag());
			if(paramEntity==null){
				paramEntity = new VideoEntity();
			}
			paramEntity.setCategoryId(nc.getId());
			// Clears the old tiles first so the new category's results replace them instead of
			// being appended.
			viewList.removeAllViews();
			findVideos();
		}
	}
	private Handler videoHandler = new Handler(){
		public void handleMessage(Message msg) {
			List<VideoEntity> entityLis = (List<VideoEntity>) msg.obj;
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			if(entityLis != null && !entityLis.isEmpty()){
    			layoutVideos(entityLis);
    		}else{
    			Toast.makeText(videoLayout.getContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
    		}
		}
	};
	/**
	 * Each video becomes a vertical tile with an image and its title; the tile is tagged with its
	 * entity so the click handler can pass it to VideoDetailInfoActivity under the extra
	 * "paramentity".
	 */
	public void layoutVideos(List<VideoEntity> entityLis) {
		if(entityLis != null && !entityLis.isEmpty()){
			
			for (VideoEntity video : entityLis) {
				LinearLayout vct = new LinearLayout(viewList.getContext());
				vct.setOrientation(LinearLayout.VERTICAL); 
				ImageView imgview = new ImageView(vct.getContext());
				TextView vtitle = new TextView(vct.getContext());
				
				ViewGroup.LayoutParams vctlp = new  ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT ,  ViewGroup.LayoutParams.WRAP_CONTENT);
				vct.setPadding(5, 5, 0, 10);
				vct.setLayoutParams(vctlp);
				
				ViewGroup.LayoutParams imglp = new LinearLayout.LayoutParams(ViewUtil.avgCurrentScreen(2,10,0), 120);
				imgview.setLayoutParams(imglp);
				imgview.setScaleType(ImageView.ScaleType.FIT_XY);
				
				// Only the ImageView variant of the callback does anything, and it sets the bitmap
				// only when one arrived, so a failed load leaves the tile image empty.
				synloader.loadImageAsyn(imgview, video.getMediaPath(), new AsynImageLoader.ImageCallback() {

					@Override
					public void loadImage(String imageUrl, Bitmap bitmap) {
					}

					@Override
					public void loadImage(ImageView imgv, String imageUrl,
							Bitmap bitmap) {
						if(bitmap!=null){
							imgv.setImageBitmap(bitmap);
						}
					}

					@Override
					public void loadImage(int imgIndex, String imageUrl,
							Bitmap bitmap) {
						
					}
				}, false);
				vtitle.setText(video.getTitle());
				vct.addView(imgview);
				vct.addView(vtitle);
				vct.setTag(video);
				vct.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View videoctv) {
						Intent intent= new Intent();
						intent.setClass(SunGodActivity.getInstance(), VideoDetailInfoActivity.class);
						intent.putExtra("paramentity", (VideoEntity)videoctv.getTag());
						
						SunGodActivity.getInstance().startActivity(intent);
					}
				});
				
				viewList.addView(vct);
			}
			
			// Sizes the flow to 140 px per child, counting every child already present: with 6
			// tiles the height becomes 840.
			ViewGroup.LayoutParams flowlp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,viewList.getChildCount()*140);
			viewList.setLayoutParams(flowlp);
		}
	}
	/**
	 * Reuses the cached categories when there are any; otherwise fetches them on a Timer thread
	 * and stores them in the field before posting to categoryHandler.
	 */
	@Override
	public void updateSearchView() { 
		
		if(this.categoryLis!=null && !this.categoryLis.isEmpty()){
			updateSearchView(this.categoryLis);
		}else{
			Timer t = new Timer();
			t.schedule(new TimerTask(){
				@Override
				public void run() {
				    Message msg = categoryHandler.obtainMessage();
					VideoPlayblock.this.categoryLis = videoservice.findCategory(null);
					msg.obj = VideoPlayblock.this.categoryLis;
					categoryHandler.sendMessage(msg);
				}},1); 
		}
	}
	private Handler categoryHandler = new Handler(){
		public void handleMessage(Message msg) {
			 
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			// Reads the field rather than msg.obj, relying on the assignment made on the Timer
			// thread before sending.
			if(categoryLis!=null && !categoryLis.isEmpty()){
				VideoCategoryEntity allcategory = new VideoCategoryEntity();
				allcategory.setCname("所有分类");
				// The leading entry named 所有分类 has only its name set, and it is inserted only on
				// this fetch path, so reusing the cached list never adds it twice.
				VideoPlayblock.this.categoryLis.add(0, allcategory);
				updateSearchView(VideoPlayblock.this.categoryLis);
			}else{
				Toast.makeText(videoLayout.getContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
			}
		}
	};
	private Handler scrollImgsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Copies media path, description and title from each video into a MultNews, the item
			// type the image pager takes.
			List<VideoEntity> imgLis = (List<VideoEntity>) msg.obj;
			List<MultNews> nimgLis = new ArrayList<MultNews>();
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			if (imgLis != null && !imgLis.isEmpty()) {
				for (VideoEntity vid : imgLis) {
					MultNews imgv = new MultNews();
					imgv.setMediaPath(vid.getMediaPath());
					imgv.setDescription(vid.getDescription());
					imgv.setTitle(vid.getTitle());
					nimgLis.add(imgv);
				}
				imgscrollview.setImgs(nimgLis);
			}else{
				Toast.makeText(videoLayout.getContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
			}
		};
	};
}
