/*
 * Shows picture albums in a paged, pull-to-refresh grid and offers album categories in
 * SunGodActivity's search list. findPEntitys queries on a Timer thread: with neither mobile data
 * nor wifi it reads local packages, otherwise it asks the service for the current page.
 * infoHandler then ends the refresh, reports the result to afterLoadData and appends it to the
 * grid adapter. Choosing a category sets its id on the shared paramEntity, clears the grid, resets
 * the page and queries again. showDetailActivity opens DirActivity for one album.
 */
package org.norvivio.bbp.sun_god.ebpa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipException;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.adaptors.BaseSearchItemAdaptor;
import org.norvivio.bbp.sun_god.adaptors.BaseUIBase;
import org.norvivio.bbp.sun_god.ebpa.adaptor.EBPAItemApdaptor;
import org.norvivio.bbp.sun_god.ebpa.adaptor.EBPASearchItemAdaptor;
import org.norvivio.bbp.sun_god.ebpa.model.CategoryEntity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.ebpa.service.IPictureAlbumService;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.ui.RefreshableView;
import org.norvivio.bbp.sun_god.utils.NetUtils;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;

public class EBPAInfo extends BaseUIBase<CategoryEntity> {
	private RelativeLayout newLayout = null;
	private GridView viewList = null;
	private ListView searchListView = null;
	private ProgransShowUtil progressDialog = new ProgransShowUtil();
	private EBPAItemApdaptor newsAdaptor = null;
	private BaseSearchItemAdaptor<CategoryEntity> searchItemAdaptor  = null;
	/**
	 * The same query object serves every query, so a category chosen in the search list keeps
	 * filtering later pages and refreshes until another category is chosen.
	 */
	private PictureAlbumEntity paramEntity = new PictureAlbumEntity();
	
	private CategoryEntity activeCategory;//当前激活的类别
	private List<PictureAlbumEntity> imgLis;
	/**
	 * 服务调用实体
	 */
    private IPictureAlbumService ebpaService = null;	

	private Handler infoHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The list can be null when the device is offline past the first page or when reading
			// the local packages failed. afterLoadData is called before the empty check, so it
			// also receives null and empty results.
			List<PictureAlbumEntity> entityLis = (List<PictureAlbumEntity>) msg.obj;
			if (progressDialog != null)
				progressDialog.cancel();
			refreshableView.finishRefreshing();//刷新完成
	    	afterLoadData(entityLis);
			if (entityLis == null || entityLis.isEmpty()) {
				Toast.makeText(newLayout.getContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
			} else {
			  newsAdaptor.addNews(entityLis);
			}
		}
	};
	
	private Handler scrollImgsHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The result is kept in imgLis, and each album becomes a MultNews item holding its
			// name as title, its id and its media path.
			List<PictureAlbumEntity> imgls = imgLis =(List<PictureAlbumEntity>) msg.obj;
			if (progressDialog != null)
				progressDialog.cancel();
			if (imgls == null || imgls.isEmpty()) {
				Toast.makeText(newLayout.getContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
			} else {
				List<MultNews> mnewlis= new ArrayList<MultNews>();
				for(PictureAlbumEntity album:imgls){
					MultNews mn=new MultNews();
					mn.setTitle(album.getName());
					mn.setId(album.getId());
					mn.setMediaPath(album.getMediaPath());
					mnewlis.add(mn);
				}
			}
		}
	};
	
	/**
	 * 类别查询结果处理程序
	 */
	private Handler categoryHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Receives the result of findCategory(null) from updateSearchView; a non-empty list
			// rebuilds the search adapter.
			List<CategoryEntity> categoryLis = (List<CategoryEntity>) msg.obj;
			if (progressDialog != null)
				progressDialog.cancel();
			if (categoryLis == null || categoryLis.isEmpty()) {
				Toast.makeText(newLayout.getContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
			} else {
			  updateSearchView(categoryLis);
			}
		}
	};
	

	public EBPAInfo(Context c) {
		super(c);
		ebpaService = Regeditor.getInstance().getService(IPictureAlbumService.class);
		paramEntity = new PictureAlbumEntity();
		// The field initializer leaves newLayout null, so this branch runs on every construction.
		if (newLayout == null) {
			this.newLayout = ((RelativeLayout) LayoutInflater.from(c).inflate(
					R.layout.ebpinfo, null));
			viewList = ((GridView) this.newLayout
					.findViewById(R.id.productListView));
			searchListView = (ListView) SunGodActivity.getInstance()
					.findViewById(R.id.searchListView);
			((TextView) newLayout.findViewById(R.id.topModelName))
					.setText(  SunGodActivity.getInstance().modelNames[3]);
			// refreshableView must be set before any query result arrives, because infoHandler
			// calls finishRefreshing on it.
			refreshableView=(RefreshableView) newLayout.findViewById(R.id.refreshable_view);
			listView=viewList;
			extendListViewWithLoadData();// 扩展listview的分页加载
			RelativeLayout.LayoutParams loadLay = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 60);
			loadLay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			newLayout.addView(loadingView, loadLay);
			bindData();//访问服务
		}
	}

	@Override
	public RelativeLayout getView() {
		return newLayout;
	}

	@Override
	protected void loadData() {
		// The base step runs first; the query then uses whatever page value is current.
		super.loadData();
		findPEntitys();
	}

	@Override
	public void refreshData() {//刷新后重置分页
		// Only resets the page and empties the grid; it does not run a new query itself.
		page=0;
		newsAdaptor.removeAllNews();
	}

	private void bindData() {
		List<PictureAlbumEntity> lis=new ArrayList<PictureAlbumEntity>();
		newsAdaptor = new EBPAItemApdaptor(this.newLayout.getContext(), lis);
		viewList.setAdapter(newsAdaptor);
		findPEntitys();
	}
	
	/**
	 * 查找电子刊
	 */
	public void  findPEntitys(){
		// Runs after 1 ms on a Timer thread to keep network and zip reads off the main thread.
		// tempLis stays null offline past page 0 or when the local read throws. For example,
		// offline with page 2 sends null, and infoHandler shows "没有更多信息".
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
					List<PictureAlbumEntity> tempLis= null;
					boolean isEnable3g=NetUtils.is3rd(newLayout.getContext());
					boolean isEnableWifi=NetUtils.isWifi(newLayout.getContext());
					// With neither mobile data nor wifi, albums come from local packages, all of
					// them on the first page.
					if(!isEnable3g&&!isEnableWifi){//如果没管用网络就直接读本地数据
						try {
							if(page==0) tempLis = ebpaService.findEntitysFromLocal(paramEntity);//查询本地目录;
						} catch (ZipException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{//联网条件下就调用接口
						// page and pageSize map to the first and size parameters of the paged
						// findEntitys.
						tempLis = ebpaService.findEntitys(paramEntity,page,pageSize);
					}
					Message msg = infoHandler.obtainMessage();
					msg.obj = tempLis;
					infoHandler.sendMessage(msg);
			}
		}, 1);
	}

	public GridView getViewList() {
		return viewList;
	}

	@Override
	public int getUICode() {
		return 0;
	}
	
	/**
	 * 设置搜索内容
	 * @param categoryLis
	 */
  public void updateSearchView(List<CategoryEntity> categoryLis){
	  if(categoryLis==null ||categoryLis.isEmpty()) return;
	  // Each call builds a new adapter for the shared search list and attaches a new click
	  // listener.
	  searchItemAdaptor = new EBPASearchItemAdaptor(this.newLayout.getContext(),categoryLis);
	  searchListView.setAdapter(searchItemAdaptor);
	  searchItemAdaptor.notifyDataSetChanged();
	 //查询条件点击相应事件
	  searchItemAdaptor.setItemDoSearchListener( new searchItemClickListener());
  }
  
  /**
   * 查询列表显示
   */
  @Override
  public void updateSearchView() {// 已有类别直接显示，否则查询全部类别
	  // Categories already held in categoryLis are shown directly; otherwise the first fetch
	  // stores its result there, so later calls skip the service.
	  if(categoryLis!=null&&!categoryLis.isEmpty()){
		  updateSearchView(categoryLis);
	  }else{
			Timer t = new Timer();
			t.schedule(new TimerTask() {
	        @Override
			public void run() {
	        	Message msg =categoryHandler.obtainMessage();
				categoryLis = ebpaService.findCategory(null);
				msg.obj=categoryLis;
				categoryHandler.sendMessage(msg); 
			  }
			}, 1);
	  }
  }
  
	public static void showDetailActivity(PictureAlbumEntity m){
		// Uses the SunGodActivity instance as the context that starts DirActivity.
		EBPAInfo.showDetailActivity(SunGodActivity.getInstance(),m);
	}
	public static void showDetailActivity(Context c,PictureAlbumEntity m){
		Intent intent = new Intent();
		intent.setClass( c, DirActivity.class);
	    // DirActivity reads this extra in onCreate and cannot open without it.
	    intent.putExtra(IPictureAlbumService.PARAMENTITY, m);
		c.startActivity(intent);
	 }

  
  /**
   * 查询类别单击事件监听
   */
  class searchItemClickListener implements View.OnClickListener {// 点击搜索选择事件
		@Override
		public void onClick(View v) {
			// The clicked view's tag is an Integer position into the search adapter.
			CategoryEntity nc = searchItemAdaptor.getItem((Integer) v.getTag());
			activeCategory=nc;
			//每次都会生成一个新的，所以只需要把条件列放入即可
			if( paramEntity==null ) paramEntity = new PictureAlbumEntity();
			paramEntity.setCategoryId(nc.getId());
			// Clearing the grid and setting page back to 0 makes the new category load from its
			// first page.
			newsAdaptor.removeAllNews();
			page=0;
			findPEntitys();
		}

	}
  
}
