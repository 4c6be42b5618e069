/*
 * Builds the image-story grid screen and its category filter list on top of BaseUIBase. Queries
 * run on short-lived Timer threads that call ImgSeeService and post results to Handlers, which
 * update the adapters on the thread that created this object. paramEntity is the shared filter: a
 * category tap sets its category id, clears the grid, resets the page and reloads. categoryPicks
 * works as a generation counter, so a page still loading for an earlier category is thrown away
 * when it arrives. showDetailActivity opens ImageShowActivity with the chosen entity as an intent
 * extra.
 */
package org.norvivio.bbp.sun_god.imgsSee.ui;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.adaptors.BaseSearchItemAdaptor;
import org.norvivio.bbp.sun_god.adaptors.BaseUIBase;
import org.norvivio.bbp.sun_god.imgsSee.adaptors.ImageSessItemApdaptor;
import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.imgsSee.service.IImgSeeService;
import org.norvivio.bbp.sun_god.imgsSee.service.ImgSeeService;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.product.adaptors.ProdutSearchItemAdaptor;
import org.norvivio.bbp.sun_god.product.model.ProductCategoryEntity;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;

/**
 * ImageSessInfo
 * 
 * @Description: 图说列表ui类
 */
public class ImageSessInfo extends BaseUIBase<ProductCategoryEntity> {
	/**界面整个对象**/
	private RelativeLayout newLayout =  null;
	/**图说列表**/
	private GridView viewList = null;
	/**搜索列表**/
	private ListView searchListView = null;
	/**对话框**/
	private ProgransShowUtil progressDialog = new ProgransShowUtil();
	/**列表适配器**/
	private ImageSessItemApdaptor newsAdaptor = null;
	/**搜索列表适配器**/
	private BaseSearchItemAdaptor<ProductCategoryEntity> searchItemAdaptor = null;
	/**当前选中的分类**/
	private ProductCategoryEntity activeCategory;
	/**图说查询条件**/
	private ImageSeeEntity paramEntity = new ImageSeeEntity();
	/**图片轮播**/
	private List<ImageSeeEntity> imgLis ;
	/**图说数据接口**/
	private IImgSeeService imagService = new ImgSeeService();
	/**分类选择次数, 之前分类的查询结果不再显示**/
	private int categoryPicks = 0;
	
	public ImageSessInfo(Context c) {
		super(c);
		paramEntity = new ImageSeeEntity();
		if(newLayout==null){
			newLayout = (RelativeLayout) LayoutInflater.from(c).inflate(R.layout.productinfo, null);
			viewList = (GridView) newLayout.findViewById(R.id.productListView);
			// The search list is part of the main activity's layout, not this inflated view, so
			// SunGodActivity must already have its content set.
			searchListView = (ListView) SunGodActivity.getInstance().findViewById(R.id.searchListView);
			((TextView)newLayout.findViewById(R.id.topModelName)).setText(SunGodActivity.getInstance().modelNames[5]);
			listView = viewList;
			/**添加加载视图**/
			extendListViewWithLoadData();
			// The loading view is pinned as a 60-pixel strip along the bottom of the layout.
			RelativeLayout.LayoutParams loadLay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,60);
			loadLay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			newLayout.addView(loadingView, loadLay);
			bindData();//绑定数据
		}		
	}

	/**返回图说整个对象**/
	@Override
	public RelativeLayout getView() {
		return newLayout;
	}
	
	/**绑定数据**/
	private void bindData(){
		List<ImageSeeEntity> lis = new ArrayList<ImageSeeEntity>();			
		// The grid starts with an empty list, and results are appended as handler messages arrive.
		newsAdaptor = new ImageSessItemApdaptor(newLayout.getContext(), lis);	
		viewList.setAdapter(newsAdaptor);	
		findEntitys();//先加载数据
	}
	
	/**查询并填充数据**/
	public void findEntitys(){
		// Captures the current generation; infoHandler drops the result if categoryPicks has
		// changed by the time it arrives.
		final int picks = categoryPicks;
		// Each call makes a new Timer whose thread runs the network query after 1 ms, so the query
		// stays off the thread that created this view.
		Timer t = new Timer();
		t.schedule(new TimerTask() {	
			@Override
			public void run() {
				//查询数据
				List<ImageSeeEntity> tempLis = imagService.findImgs(paramEntity,page,pageSize);
				Message msg = infoHandler.obtainMessage();
				msg.obj = tempLis;
				msg.arg1 = picks;
				infoHandler.sendMessage(msg);
			}
		}, 1);
		return ;
	}
	
	/**图说数据查询完以后的处理**/
	private Handler infoHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			List<ImageSeeEntity> entityLis = (List<ImageSeeEntity>) msg.obj;
			// Example: a load scheduled with picks 0 finishes after a category tap has raised
			// categoryPicks to 1; since 0 is not 1, its rows are not added and afterLoadData is
			// not called.
			if(msg.arg1!=categoryPicks)
				return;
			if(progressDialog!=null)
				progressDialog.cancel();
			afterLoadData(entityLis);
			// A null result (empty body) and an empty list (failed request) both end in the
			// no-more-data toast.
			if(entityLis!=null&&!entityLis.isEmpty()){
				newsAdaptor.addNews(entityLis);//添加数据
			}else{
				Toast.makeText(newLayout.getContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	/**图说数据查询完以后的处理**/
	private Handler scrollImgsHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Stores the result in imgLis, then copies each entry's name, id and media path into a
			// MultNews.
			imgLis = (List<ImageSeeEntity>) msg.obj;
			if(progressDialog!=null)
				progressDialog.cancel();
			if(imgLis!=null&&!imgLis.isEmpty()){
				List<MultNews> mnewlis = new ArrayList<MultNews>();
				for(ImageSeeEntity imgsee:imgLis){
					MultNews mn = new MultNews();
					mn.setTitle(imgsee.getName());
					mn.setId(imgsee.getId());
					mn.setMediaPath(imgsee.getMediaPath());
					mnewlis.add(mn);				
				}	
			}else{
				Toast.makeText(newLayout.getContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public GridView getViewList() {
		return viewList;
	}
	
	@Override
	protected void loadData(){
		super.loadData();
		findEntitys();
	}
	
	@Override
	public void refreshData() {
		// Resets paging and empties the grid but does not start a query.
		this.page = 0;
		newsAdaptor.removeAllNews();//清空数据
	}

	/**搜索分类查询完以后的处理**/
	private Handler categoryHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			List<ProductCategoryEntity> categoryLis = (List<ProductCategoryEntity>) msg.obj;
			if(progressDialog!=null)
				progressDialog.cancel();
			if(categoryLis!=null&&!categoryLis.isEmpty()){
				updateSearchView(categoryLis);
			}else{
				Toast.makeText(newLayout.getContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public void updateSearchView(List<ProductCategoryEntity> categoryLis){
		if(categoryLis!=null&&!categoryLis.isEmpty()){
			searchItemAdaptor = new ProdutSearchItemAdaptor
					(newLayout.getContext(), categoryLis);
			searchListView.setAdapter(searchItemAdaptor);		
			searchItemAdaptor.notifyDataSetChanged();
			searchItemAdaptor.setItemDoSearchListener(new searchItemClickListener());
		}
	}
	
	/**初始化搜索分类列表**/
	@Override
	public void updateSearchView(){
		// categoryLis acts as a cache: once it is loaded, later calls reuse it without another
		// request.
		if(categoryLis!=null&&!categoryLis.isEmpty()){
			updateSearchView(categoryLis);
		}else{
			Timer t = new Timer();
			t.schedule(new TimerTask() {	
				@Override
				public void run() {
					//查询分类
					Message msg = categoryHandler.obtainMessage();
					// The cache field is written from the timer thread before the handler shows
					// the list; its first entry is the all-categories item.
					categoryLis = imagService.findCategory(null);
					msg.obj = categoryLis;
					categoryHandler.sendMessage(msg);
				}
			}, 1);
		}
	}
	
	class searchItemClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			ProductCategoryEntity nc = 
					searchItemAdaptor.getItem((Integer)v.getTag());	
			activeCategory = nc;
			// Raising the counter before findEntitys gives every load still pending an older
			// number, so its result is dropped.
			categoryPicks++;
			if(paramEntity==null) paramEntity = new ImageSeeEntity();
			// The all-categories entry has a null id, which removes the category filter.
			paramEntity.setCategoryId(nc.getId());
			// Items are cleared and the page reset before reloading, and a load still running for
			// the previous category is dropped, so results for the new category are not mixed with
			// old ones.
			newsAdaptor.removeAllNews();
			newsAdaptor.notifyDataSetChanged();
			page = 0;
			findEntitys();
		}
	}
	
	public static void showDetailActivity(ImageSeeEntity m){
		showDetailActivity(SunGodActivity.getInstance(), m);
	}
	
	/**显示详情**/
	public static void showDetailActivity(Context c,ImageSeeEntity m){
		Intent intent = new Intent();
		intent.setClass(c, ImageShowActivity.class);
		// ImageShowActivity reads this extra back under the same literal key.
		intent.putExtra(IImgSeeService.PARAMENTITY, m);
		// The context is used only to build the intent; the activity is always started from
		// SunGodActivity.
		SunGodActivity.getInstance().startActivity(intent);
	}

	@Override
	public int getUICode() {
		return 0;
	}
}
