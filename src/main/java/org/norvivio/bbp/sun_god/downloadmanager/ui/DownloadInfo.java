/*
 * Builds the "下载" screen, which lists downloaded videos and picture albums and has a slide-in
 * category panel for filtering. The constructor inflates the layout and wires the panel buttons.
 * It then creates both DAOs and calls bindData, which loads both kinds into downLis, gives that
 * same list to a DownItemApdaptor and fills the panel with two fixed categories. Choosing a
 * category clears the list and reloads only videos or only albums. Because downLis is the
 * adapter's backing list, the find methods that append to it change what the adapter shows.
 */
package org.norvivio.bbp.sun_god.downloadmanager.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.adaptors.BaseUIBase;
import org.norvivio.bbp.sun_god.downloadmanager.adaptor.DownItemApdaptor;
import org.norvivio.bbp.sun_god.ebpa.dao.IPictureAlbumDao;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.newsInfo.adaptors.SearchItemAdaptor;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;
import org.norvivio.bbp.sun_god.ui.PullRefNableListView;
import org.norvivio.bbp.sun_god.ui.imgScroll.ImageScrollViewPager;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.ViewUtil;
import org.norvivio.bbp.sun_god.videoSee.dao.VideoDao;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;

public class DownloadInfo extends BaseUIBase<NewsCategory> 
{
	private RelativeLayout newLayout = null;
	private ListView viewList = null;
	private ListView searchListView = null;
	private DownItemApdaptor dlAdaptor;
	private ProgransShowUtil progressDialog = new ProgransShowUtil();
	
	// 搜索列表适配器
	private SearchItemAdaptor searchItemAdaptor = null;
	NewsCategory activeCategory;

	private ImageScrollViewPager imgscrollview ;
	
	VideoDao videodao = null;
	
	/**
	 * The panel slides horizontally between an x offset of 400 and 0. seachViewTranslate moves it
	 * in from 400 to 0, and revSeachViewTranslate moves it out from 0 to 400. Field initializers
	 * run in declaration order, so startx and endx are set before the animations use them.
	 */
	int startx = 0;
	int endx = 400;
	private TranslateAnimation seachViewTranslate = new TranslateAnimation(endx,
			startx, 0, 0);
	private TranslateAnimation revSeachViewTranslate = new TranslateAnimation(
			startx, endx, 0, 0);
	private RelativeLayout searchCTView = null;

    /**
     * The same list object later given to the adapter, so it has to be created before bindData
     * runs.
     */
    List<BaseEntity> downLis = null;

	/**
	 * On a message it closes the progress dialog and replaces the adapter's content with a
	 * non-empty list. A null or empty list only shows a "no more" toast.
	 */
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<MultNews> entityLis = (List<MultNews>) msg.obj;
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if (entityLis != null && !entityLis.isEmpty()) {
				dlAdaptor.addNews(entityLis);
			} else {
				Toast.makeText(newLayout.getContext(), "没有更多信息",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Works like infoHandler, but sends a non-empty list to the image scroll view.
	 */
	private Handler scrollImgsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<MultNews> imgLis = (List<MultNews>) msg.obj;
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if (imgLis != null && !imgLis.isEmpty()) {
				imgscrollview.setImgs(imgLis);
			} else {
				Toast.makeText(newLayout.getContext(), "没有更多信息",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

    IPictureAlbumDao epbaDao;
    
	public DownloadInfo(Context c) 
	{
		super(c);
		downLis =  new ArrayList<BaseEntity>();
		// newLayout is set to null by its initializer, so this block runs on every construction.
		if (newLayout == null) 
		{
			newLayout = (RelativeLayout) LayoutInflater.from(c).inflate(
					R.layout.downloadinfo, null);
			viewList = (ListView)newLayout.findViewById(R.id.downloadListView);
			searchListView = (ListView)newLayout.findViewById(R.id.searchListView);
			((TextView)newLayout.findViewById(R.id.topModelName)).setText("下载");

			// 搜索控件
			searchCTView = (RelativeLayout) newLayout
					.findViewById(R.id.searchCTView);

			seachViewTranslate.setDuration(100);
			revSeachViewTranslate.setDuration(100);

			// The category button toggles the panel. Opening it also rebuilds the panel's category
			// list.
			newLayout.findViewById(R.id.categoryBut).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View bv) {
							if (searchCTView.getVisibility() == View.VISIBLE) {
								ViewUtil.toggle(searchCTView);
								searchCTView
										.startAnimation(revSeachViewTranslate);
							} else {
								ViewUtil.toggle(searchCTView);
								searchCTView
										.startAnimation(seachViewTranslate);
								updateSearchView();
							}
						}
					});
			// This button only closes the panel and does nothing when the panel is already hidden.
			newLayout.findViewById(R.id.hidesearchbut).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View bv) {
							if (searchCTView.getVisibility() == View.VISIBLE) {
								ViewUtil.toggle(searchCTView);

								searchCTView
										.startAnimation(revSeachViewTranslate);
							}
						}
					});

			// Both DAOs must exist before bindData, which queries them right away.
			videodao = new VideoDao(SunGodActivity.getInstance());
			epbaDao = Regeditor.getInstance().getService(
					IPictureAlbumDao.class);
			
			// The downloadListView in the layout must be a PullRefNableListView, or this cast
			// throws ClassCastException.
			pullRefNableListView = (PullRefNableListView) viewList;
			
			// 异步加载
			extendListViewWithLoadData();
			bindData();
		}
	}
	
	public RelativeLayout getView() {
		return newLayout;
	}

	/**
	 * Videos and then albums are appended to downLis before the adapter is built, so the first
	 * display shows both. When both queries return nothing, a "no downloads" toast appears.
	 */
	private void bindData()
	{
		findVideos();
		findEpbas();
		if(downLis.isEmpty()){
			Toast.makeText(newLayout.getContext(), "您还没有任何下载", Toast.LENGTH_LONG).show();
		}
		dlAdaptor = new DownItemApdaptor<BaseEntity>(this.newLayout.getContext(),
				downLis);
		
		viewList.setAdapter(dlAdaptor);
		updateSearchView();
	}
	
	/**
	 * Queries with a template entity whose download flag is 1. A null result, an empty result or
	 * an exception all give an empty list. The result is appended to downLis and also returned.
	 */
	public List<VideoEntity> findVideos(){
		List<VideoEntity> videolis = new ArrayList<VideoEntity>();
		try {
			VideoEntity dvideo = new VideoEntity();
			dvideo.setDownload(1);
			videolis = videodao.findDownloadeds(dvideo);
			if (videolis == null || videolis.isEmpty()) {
				videolis = new ArrayList<VideoEntity>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		downLis.addAll(videolis);
		return videolis;
	}
	
	/**
	 * Queries with a blank PictureAlbumEntity as the template, using the same empty-list fallback
	 * as findVideos. The result is appended to downLis and also returned.
	 */
	public List<PictureAlbumEntity> findEpbas(){
		List<PictureAlbumEntity> entityLis = new ArrayList<PictureAlbumEntity>();
		try {
			PictureAlbumEntity entity = new PictureAlbumEntity();
			entityLis = epbaDao.findLis(entity);
			if (entityLis == null || entityLis.isEmpty()) {
				entityLis = new ArrayList<PictureAlbumEntity>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		downLis.addAll(entityLis);
		return entityLis;
	}
	
	/**
	 * Unlike findVideos, it passes null as the filter and does not append to downLis.
	 */
	public List<VideoEntity> findDigiBooks(){
		List<VideoEntity> videolis = new ArrayList<VideoEntity>();
		try {
			videolis = videodao.findDownloadeds(null);
			if (videolis == null || videolis.isEmpty()) {
				videolis = new ArrayList<VideoEntity>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videolis;
	}
	
	public ListView getViewList(){
		return this.viewList;
	}

	public int getUICode() {
		return 0;
	}

	/**
	 * A null or empty list is ignored. Otherwise a new SearchItemAdaptor is built each call, and
	 * the click listener is attached to it after it is set on the list.
	 */
	public void updateSearchView(List<NewsCategory> categoryLis) {
		if (categoryLis != null && !categoryLis.isEmpty()) {
			searchItemAdaptor = new SearchItemAdaptor(newLayout.getContext(),
					categoryLis);
			searchListView.setAdapter(searchItemAdaptor);
			searchItemAdaptor.notifyDataSetChanged();
			searchItemAdaptor.setItemDoSearchListener(new searchItemClickListener());
		}
	}

	@Override
	public void updateSearchView() {
		if(categoryLis != null && !categoryLis.isEmpty()){
			
			updateSearchView(categoryLis);
		}else{
			categoryLis = new ArrayList<NewsCategory>();
			
			NewsCategory nc = new NewsCategory();
			nc.setName("视频");
			nc.setId("1");
			categoryLis.add(nc);
			
			NewsCategory nc1 = new NewsCategory();
			nc1.setName("电子期刊");
			nc1.setId("2");
			categoryLis.add(nc1);
			
			updateSearchView(categoryLis);
		}
	}


	/**
	 * The tapped row's position comes from the view tag. The click closes the panel, empties the
	 * list and then reloads by category: "视频" loads videos, and any other category loads albums.
	 */
	class searchItemClickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			NewsCategory nc = searchItemAdaptor.getItem((Integer) v.getTag());

			activeCategory = nc;

			ViewUtil.toggle(searchCTView);
			searchCTView.startAnimation(revSeachViewTranslate);

			dlAdaptor.removeAllNews();
			if (nc != null) {
				downLis.clear();
				if(nc.getName() == "视频"){
					// findVideos first appends N videos to downLis. addNews then clears that same
					// list and adds the N returned items back, so each video appears once.
					dlAdaptor.addNews(findVideos());
				}else{
					dlAdaptor.addNews(findEpbas());
				}
				dlAdaptor.notifyDataSetChanged();
			}
		}
	}
}
