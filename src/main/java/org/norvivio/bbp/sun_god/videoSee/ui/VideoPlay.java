/*
 * Builds the video tab: a pull-to-refresh grid of videos paged through BaseUIBase, plus a category
 * list in the main activity's search panel. Each fetch runs the video service on a Timer thread
 * and posts the result to a main-thread Handler. The result is tagged with a sequence number, so
 * only the newest fetch changes the grid. Choosing a category stores its id in paramEntity, clears
 * the grid, resets the page and fetches again, and loadData fetches later pages with the same
 * filter. showVideoDetail opens the detail screen for a video.
 */
package org.norvivio.bbp.sun_god.videoSee.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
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
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;
import org.norvivio.bbp.sun_god.ui.RefreshableView;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.videoSee.adaptors.SearchItemAdaptor;
import org.norvivio.bbp.sun_god.videoSee.adaptors.VideoItemApdaptor;
import org.norvivio.bbp.sun_god.videoSee.model.VideoCategoryEntity;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.service.IVideoService;
import org.norvivio.bbp.sun_god.videoSee.service.VideoService;

public class VideoPlay extends BaseUIBase<NewsCategory> {

	private RelativeLayout videoLayout = null;
	private LinearLayout topImgsLayout = null;
	private GridView viewList = null;
	private ListView searchListView = null;
	private ProgransShowUtil progressDialog = new ProgransShowUtil();
	private VideoItemApdaptor videoAdaptor = null;
	private SearchItemAdaptor searchItemAdaptor = null;
	/**
	 * The filter object passed to every findVideo call. It is empty until a category is chosen.
	 */
	private VideoEntity paramEntity = new VideoEntity();
	private IVideoService videoservice = VideoService.getinstance();
	/** Numbers the fetches; only the latest one's result reaches the grid. */
	private int fetchNo = 0;

	public VideoPlay(Context c) {
		super(c);
		// Fields are initialised before the constructor body runs, so this is null here and the
		// layout is built once per instance.
		if (videoLayout == null) {
			videoLayout = (RelativeLayout) LayoutInflater.from(c).inflate(
					R.layout.videoinfo, null);
			topImgsLayout = (LinearLayout) videoLayout
					.findViewById(R.id.topImgLayout);
			viewList = (GridView) videoLayout.findViewById(R.id.newsInfoListView);
			// The search list and the tab title come from SunGodActivity's current instance, so
			// that activity must already exist. The title is modelNames[4].
			searchListView=(ListView) SunGodActivity.getInstance().findViewById(R.id.searchListView);
			((TextView)videoLayout.findViewById(R.id.topModelName)).setText(SunGodActivity.getInstance().modelNames[4]);
			refreshableView=(RefreshableView) videoLayout.findViewById(R.id.refreshable_view);
			// Hands the grid and the refresh view to the BaseUIBase fields before
			// extendListViewWithLoadData and the later paging run.
			listView=viewList;
			extendListViewWithLoadData();
			// The base class's loadingView is pinned to the bottom edge at a height of 60 pixels.
			RelativeLayout.LayoutParams loadLay=new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,60);
			loadLay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			videoLayout.addView(loadingView, loadLay);
			// Starts the first fetch against an empty adapter.
			bindData();
		}
	}

	public RelativeLayout getView() {
		return videoLayout;
	}

	@Override
	protected void loadData() {
		super.loadData();
		findVideos();
	}

	@Override
	public void refreshData() {
		// Goes back to the first page and empties the grid. No fetch starts from this method
		// itself.
		page=0;
		videoAdaptor.removeAllNews();
	}

	private void bindData() {
		List<VideoEntity> lis = new ArrayList<VideoEntity>();
		videoAdaptor = new VideoItemApdaptor(videoLayout.getContext(), lis);
		viewList.setAdapter(videoAdaptor);
		topImgsLayout.removeAllViews();
		findVideos();
	}

	public void findVideos() {
		// Each call takes a new number. For example, if fetches 3 and 4 both finish, fetchNo is 4,
		// so infoHandler drops the result of fetch 3. page and pageSize are read on the timer
		// thread when the task runs.
		final int no = ++fetchNo;
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				List<VideoEntity> tempLis = videoservice.findVideo(paramEntity,
						page, pageSize);
				Message msg = infoHandler.obtainMessage();
				msg.obj = tempLis;
				msg.arg1 = no;
				infoHandler.sendMessage(msg);
			}
		}, 1l);

	}

	/**
	 * Cancels the dialog and ends any pull-to-refresh for every result of the latest fetch,
	 * including null or empty ones.
	 */
	private Handler infoHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A fetch that a newer one (another category, a refresh) replaced shows nothing.
			if (msg.arg1 != fetchNo) {
				return;
			}
			List<VideoEntity> entityLis = (List<VideoEntity>) msg.obj;
			if (progressDialog != null){
				progressDialog.cancel();
			}
			refreshableView.finishRefreshing();
			// afterLoadData gets the list even when it is null or empty, before the toast decides
			// what to show.
			afterLoadData(entityLis);
			if (entityLis == null || entityLis.isEmpty()) {
				Toast.makeText(videoLayout.getContext(), "没有更多信息",
						Toast.LENGTH_SHORT).show();
			} else {
				videoAdaptor.addNews(entityLis);
			}
		}
	};

	public GridView getViewList() {
		return viewList;
	}

	public int getUICode() {
		return 0;
	}

	/**
	 * Converts each VideoEntity into a MultNews holding its media path, description and title, and
	 * shows a toast when the list is null or empty.
	 */
	private Handler scrollImgsHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<VideoEntity> imgLis = (List<VideoEntity>) msg.obj;
			List<MultNews> nimgLis = new ArrayList<MultNews>();

			if (progressDialog != null)
				progressDialog.cancel();
			if (imgLis == null || imgLis.isEmpty()) {
				Toast.makeText(videoLayout.getContext(), "没有更多信息",
						Toast.LENGTH_SHORT).show();
			} else {
				MultNews imgv;
				for (VideoEntity vid : imgLis) {
					imgv = new MultNews();
					imgv.setMediaPath(vid.getMediaPath());
					imgv.setDescription(vid.getDescription());
					imgv.setTitle(vid.getTitle());
					nimgLis.add(imgv);
				}
			}
		}
	};

	public void updateSearchView(List<VideoCategoryEntity> categoryLis) {
		// A null or empty list keeps the current search adapter.
		if (categoryLis != null&&!categoryLis.isEmpty()) {
			searchItemAdaptor = new SearchItemAdaptor(
					videoLayout.getContext(), categoryLis);
			searchListView.setAdapter(searchItemAdaptor);
			searchItemAdaptor.notifyDataSetChanged();
			searchItemAdaptor.setItemDoSearchListener(new searchItemClickListener());
		}
	}

	public void updateSearchView() {
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				// Asks for the categories with a null argument, away from the UI thread.
				// categoryHandler shows the result.
				List<VideoCategoryEntity> categoryLis = videoservice.findCategory(null);
				Message msg = categoryHandler.obtainMessage();
				msg.obj = categoryLis;
				categoryHandler.sendMessage(msg);
			}
		}, 1l);
	}

	private Handler categoryHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<VideoCategoryEntity> categoryLis = (List<VideoCategoryEntity>) msg.obj;
			if (progressDialog != null)
				progressDialog.cancel();
			if (categoryLis == null || categoryLis.isEmpty()) {
				Toast.makeText(videoLayout.getContext(), "没有更多信息",
						Toast.LENGTH_SHORT).show();
			} else {
				updateSearchView(categoryLis);
			}
		}
	};
	
	/**
	 * Uses the first context given and ignores any others. With none, it falls back to
	 * SunGodActivity's instance.
	 */
	public static void showVideoDetail(VideoEntity pv,Context... c) {
		Context dc=null;
		if(c!=null&&c.length>0){
			dc=c[0];
		}else{
			dc=SunGodActivity.getInstance();
		}
		Intent intent = new Intent();
		intent.setClass(dc, VideoDetailInfoActivity.class);
		intent.putExtra("paramentity",pv);
		dc.startActivity(intent);
	}
	
	class searchItemClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The clicked row's tag holds its adapter position as an Integer.
			VideoCategoryEntity nc = searchItemAdaptor
					.getItem(((Integer) v.getTag()));
			if(paramEntity==null){
				paramEntity=new VideoEntity();
			}
			// The category filter stays in paramEntity for every later page load until another
			// category is chosen. The grid is cleared and the page reset before fetching, and a
			// fetch still running drops its result, so old rows never mix with the new category.
			paramEntity.setCategoryId(nc.getId());
			videoAdaptor.removeAllNews();
			page=0;
			findVideos();
		}
	}
}
