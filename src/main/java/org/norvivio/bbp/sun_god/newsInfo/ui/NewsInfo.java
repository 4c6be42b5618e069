/*
 * Builds the news tab: a list whose header is a rotating top-image strip and whose footer is a
 * loading view, plus a category list in the main activity's search panel. Loads run on one-shot
 * Timer threads that call the registered services and post results to infoHandler or
 * categoryHandler. Those handlers are bound to the looper of the thread that constructs this
 * object and update the adapters, the footer and toasts there. dataType records which query ran
 * last, so loadData repeats the same kind of query. getDetialShowIntent maps an entry's dcategory
 * to the activity and payload that display it.
 */
package org.norvivio.bbp.sun_god.newsInfo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.adaptors.BaseUIBase;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.ebpa.ui.DirActivity;
import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.imgsSee.ui.ImageShowActivity;
import org.norvivio.bbp.sun_god.newsInfo.adaptors.NewsItemApdaptor;
import org.norvivio.bbp.sun_god.newsInfo.adaptors.SearchItemAdaptor;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.model.NewestEntity;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;
import org.norvivio.bbp.sun_god.newsInfo.service.INewestService;
import org.norvivio.bbp.sun_god.newsInfo.service.INewsService;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.product.ui.ProductImgShowActivityV2;
import org.norvivio.bbp.sun_god.ui.PullRefNableListView;
import org.norvivio.bbp.sun_god.ui.imgScroll.ImageScrollViewPager;
import org.norvivio.bbp.sun_god.utils.NetUtils;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.ui.VideoDetailInfoActivity;

public class NewsInfo extends BaseUIBase<NewsCategory>{
	
	/**
	 * Set only when a search category with a valid id is chosen, and used only to prefix the "no
	 * data" toast with that category's name.
	 */
	private NewsCategory activeCategory;
	private RelativeLayout newLayout=null;
	private LinearLayout topImgsLayout=null;
	private ListView viewList=null; //滑动界面。
	private ListView searchListView=null;//查询界面。
	
	private ImageScrollViewPager imgscrollview;//大图显示。
	
	private ProgransShowUtil progressDialog= new ProgransShowUtil();
	private NewsItemApdaptor newsAdaptor=null;
	private SearchItemAdaptor searchItemAdaptor=null;
	
	/**
	 * Query object for the newest service; findNewests clears its category fields and asks for top
	 * items on every call.
	 */
	private NewestEntity paramEntity=new NewestEntity();
	/**
	 * Query object for findNews; the search listener sets its categoryId to filter the list by
	 * category.
	 */
	private MultNews newsEntity=new MultNews();
	
	//0--从老版本加载数据，1--从缺省新版本加载数据。
	private int dataType=1;
	
	//定义一个异步处理数据的Handler对象。
	private Handler infoHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			pullRefNableListView.finishRefreshing();
			// A String payload carries no data: "noNet" also shows a network toast, and any string
			// just ends the load with afterLoadData(null).
			if(msg.obj instanceof String){
				String mstr=(String)msg.obj;
				if("noNet".equals(mstr)){
					Toast.makeText(newLayout.getContext(), "您当前的网络不可用", Toast.LENGTH_SHORT).show();
				}
				afterLoadData(null);
				return ;
			}
			// Index 0 holds the page of news; index 1 holds the top-image entries and exists only
			// in results from findWithTopimgsNews.
			List[] entityLis=(List[])msg.obj;
			if(entityLis==null || entityLis.length<=0){
				String noDagtaMsg="暂无数据";
				if(activeCategory!=null){
					noDagtaMsg=activeCategory.getName()+noDagtaMsg;
				}
				Toast.makeText(newLayout.getContext(), noDagtaMsg, Toast.LENGTH_SHORT).show();
				afterLoadData(null);
				// Removing the loading footer on an empty result stops further paging from the
				// list's end.
				viewList.removeFooterView(loadingView);
			}else{
				//判断是不是最后一页。
				if(pager.isLastPage()){
					viewList.removeFooterView(loadingView);
				}else if(viewList.getFooterViewsCount()<=0){
					viewList.addFooterView(loadingView);
				}
				if(entityLis[0]!=null){
					// During a pull-to-refresh the old rows are dropped, so the new page replaces
					// them instead of being appended.
					if(refreshing){//如果是刷新数据，则清空原显示的数据。
						newsAdaptor.removeAllNews();
					}
					//有数据。
					newsAdaptor.addNews(entityLis[0]);//重新装入。
				}
				// Only findNewests returns a second list, so the top strip keeps its images while
				// a category is browsed.
				if(entityLis.length>1){//说明是最新界面。
					//设置置顶的信息。
					if(entityLis[1]!=null && !entityLis[1].isEmpty()){
						imgscrollview.setImgs(entityLis[1]);
					}
				}
				//加载完成后的数据处理。
				afterLoadData(entityLis[0]);
			}
		}
	};
	
	//目录处理Handler。
	private Handler categoryHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			// Reads the categoryLis field, not msg.obj; the timer task assigns that field before
			// posting, so both hold the same list.
			if(categoryLis==null || categoryLis.isEmpty()){
				Toast.makeText(newLayout.getContext(), "没有更多信息",Toast.LENGTH_SHORT).show();
			}else{
				updateSearchView(categoryLis);
			}
		}
	};
	
	/**
	 * Both services are looked up once, when the object is created.
	 */
	private INewestService newestService=Regeditor.getInstance().getService(INewestService.class);
	private INewsService newsService=Regeditor.getInstance().getService(INewsService.class);
	
	public NewsInfo(Context c) {
		super(c);
		// The field is still null when the constructor body runs, so the layout is inflated here.
		// searchListView comes from the main activity, not from this layout.
		if(newLayout==null){
			newLayout=(RelativeLayout) LayoutInflater.from(c).inflate(R.layout.newsinfo, null);
			topImgsLayout=(LinearLayout)newLayout.findViewById(R.id.topImgLayout);
			viewList=(ListView) newLayout.findViewById(R.id.newsInfoListView);
			searchListView=(ListView)SunGodActivity.getInstance().findViewById(R.id.searchListView);
			TextView tv=(TextView)newLayout.findViewById(R.id.topModelName);
			tv.setText(SunGodActivity.getInstance().modelNames[0]);
		}
		// bindData needs the list and header container found above.
		bindData();
	}

	@Override
	public RelativeLayout getView() {
		return newLayout;
	}
	/**
	 * Function:绑定处理界面数据,读取数据中的头部内容的显示，用于轮播。
	 */
	private void bindData(){
		//设置轮播信息。
		topImgsLayout.removeAllViews();
		// The pager is wrapped in a LinearLayout and added as a list header before setAdapter, an
		// order older ListView versions require.
		imgscrollview=new ImageScrollViewPager(topImgsLayout.getContext(), null);
		imgscrollview.imgScaletype=ImageView.ScaleType.CENTER_CROP;
		imgscrollview.setSlidingmenu(SunGodActivity.getInstance().getSlidingMenu());
		LinearLayout hl=new LinearLayout(newLayout.getContext());
		hl.addView(imgscrollview);
		viewList.addHeaderView(hl);
		//加载缺省状态下的footerview。
		viewList.addFooterView(loadingView);
		List<MultNews> lis=new ArrayList<MultNews>();
		newsAdaptor=new NewsItemApdaptor(newLayout.getContext(), lis);
		viewList.setAdapter(newsAdaptor);
		imgscrollview.setItemclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MultNews entity= imgscrollview.getActiveImgObj();
				if(entity!=null){
					showNewsDetail(SunGodActivity.getInstance(),entity);
				}
			}
		});
		this.findNewests();
		// The cast requires the layout's newsInfoListView to be a PullRefNableListView;
		// infoHandler calls finishRefreshing on it for every result.
		this.pullRefNableListView=(PullRefNableListView)viewList;
		this.extendListViewWithLoadData();
	}
	
	public void findNewests(){
		// Setting dataType first makes later page loads through loadData keep using the newest
		// query.
		dataType=1;
		// Without a network, the "noNet" string goes through the same handler, so the progress
		// dialog and refresh state still end.
		if(!NetUtils.isConenctedNet(ucontext)){
			Message msg=infoHandler.obtainMessage();
			msg.obj="noNet";
			this.infoHandler.sendMessage(msg);
		}else{
			//启动一个异步处理任务。加载数据。
			Timer t=new Timer();
			t.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Clearing the category fields makes the newest query unfiltered, even after a
					// category was browsed.
					paramEntity.setCategoryId(null);
					paramEntity.category=null;
					paramEntity.setDcategory(null);
					paramEntity.setIsShowTop(1);
					List<NewestEntity>[] tempLis= newestService.findWithTopimgsNews(paramEntity, page, pageSize);
					Message msg=infoHandler.obtainMessage();
					msg.obj=tempLis;
					infoHandler.sendMessage(msg);
				}
			}, 1);
		}
	}
	
	public void findNews(){
		dataType=0;
		//启动一个异步处理任务。加载数据。
		Timer t=new Timer();
		t.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// A single list is wrapped in an array so infoHandler handles it like a newest
				// result without top images.
				List[] tempLis=new ArrayList[]{(ArrayList<MultNews>) newsService.findNews(newsEntity, page, pageSize)};
				Message msg=infoHandler.obtainMessage();
				msg.obj=tempLis;
				infoHandler.sendMessage(msg);
			}
		},1);
	}

	@Override
	protected void loadData() {
		// 1 repeats the newest query and 0 repeats the category query, each with the current page.
		if(dataType==1){
			this.findNewests();
		}else{
			this.findNews();
		}
	}

	@Override
	public void refreshData() {
		//不做相应的处理。
	}

	public ListView getViewList() {
		return viewList;
	}

	@Override
	public int getUICode() {
		return 0;
	}
	
	public void updateSearchView(List<NewsCategory> categoryLis){
		if(categoryLis==null || categoryLis.isEmpty()){
			return;
		}
		// A new adapter is built on each call, and the click listener is attached to that new
		// adapter.
		searchItemAdaptor=new SearchItemAdaptor(newLayout.getContext(), categoryLis);
		searchListView.setAdapter(searchItemAdaptor);
		searchItemAdaptor.notifyDataSetChanged();
		searchItemAdaptor.setItemDoSearchListener(new searchItemClickListener());
	}
	
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		data.add("测试数据1");
		data.add("测试数据2");
		data.add("测试数据3");
		data.add("测试数据4");

		return data;
	}

	@Override
	public void updateSearchView() {
		// Categories already loaded are reused without another service call.
		if(categoryLis!=null && !categoryLis.isEmpty()){
			updateSearchView(categoryLis);
			return;
		}
		Timer t=new Timer();
		t.schedule(new TimerTask() {
			
			@Override
			public void run() {
				//启动一个异步处理任务。加载数据。
				Message msg=categoryHandler.obtainMessage();
				// nc is the filter for search categories and, after the call, the default entry
				// placed at index 0. It has no id, so choosing it loads the newest list.
				NewsCategory nc=new NewsCategory();
				nc.setIsShowInSearch((byte)1);
				categoryLis= newsService.findCategory(nc);
				// A null result leaves categoryLis null, and categoryHandler then shows the "no
				// more information" toast.
				if(categoryLis!=null){//新加一个默认的缺省 
					nc.setName(SunGodActivity.getInstance().modelNames[0]);
					categoryLis.add(0,nc);
				}
				msg.obj=categoryLis;
				categoryHandler.sendMessage(msg);
			}
		}, 1);
	}
	

	/**
	 * 动态设置listview的高度
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// 计算所有children的高度
		int totalHeight = 0;
		
		Resources r=getViewList().getResources();
		// Height is count × newitemctheight plus dividers between rows: 5 rows of 80 px with a 1
		// px divider give 400 + 4 = 404 px.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			totalHeight += r.getDimension(R.dimen.newitemctheight);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight()*(listAdapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams)params).setMargins(10, 10, 10, 10); //设置边距
		listView.setLayoutParams(params);
		
		
	}

	//定义一个搜索事件监听者。
	class searchItemClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The view tag must hold an Integer position into searchItemAdaptor.
			int tag=(Integer)v.getTag();
			NewsCategory nc=searchItemAdaptor.getItem(tag);
			newsAdaptor.removeAllNews();
			// Rows are cleared and paging restarts at 0 before the new category loads.
			page=0;
			// An entry with a valid id filters by that category; the default entry, which has no
			// id, returns to the newest list.
			if(nc!=null && StringUtil.isValid(nc.getId())){
				activeCategory=nc;
				if(paramEntity==null){
					paramEntity=new NewestEntity();
				}
				paramEntity.setDcategory(nc.getId());
				newsEntity.setCategoryId(nc.getId());
				findNews();
			}else{
				findNewests();
			}
		}
	};
	
	public static void showNewsDetail(Context ctx,MultNews news){
		Intent intent = getDetialShowIntent(ctx,news);
		// The intent has no component when no dcategory branch matched, so nothing is started for
		// such entries.
		if(intent.getComponent()!=null)SunGodActivity.getInstance().startActivity(intent);
	}
	
	public static Intent getDetialShowIntent(Context ctx,MultNews news){
		Intent intent = new Intent();
		String cname=news.getClass().getSimpleName();
		// The exact simple class name is compared, so only plain MultNews goes straight to the
		// news detail. Any other object is cast to NewestEntity below.
		if(cname.equals(MultNews.class.getSimpleName())){
			intent.setClass(ctx, NewsDetailActivity.class);
			intent.putExtra("paramentity", news);
		}else{
			Serializable vobj=null;
			NewestEntity entity=(NewestEntity)news;
			// The payload stays the entry itself unless a branch builds a module-specific entity.
			vobj=news;
			//来于其它系统模块的处理如产品等。
			if("video".equals(entity.getDcategory())){ //如果是视频，则处理为视频的查看。
				VideoEntity video=new VideoEntity();
				video.setId(entity.getTargetId());
				video.setTitle(entity.getTitle());
				video.setDescription(entity.getDescription());
				video.setMediaPath(entity.getMediaPath());
				video.setVideourl(entity.getGeneralURL());
				vobj=video;
				intent.setClass(ctx, VideoDetailInfoActivity.class);
			}else if("infos".equals(entity.getDcategory()) || (!StringUtil.isValid(entity.getDcategory())
					&& StringUtil.isValid(news.getSharedUrl()) && news.getSharedUrl().matches("https?://.*")) ){ 
				//如果是常规信息资讯，按新闻类的数据着手处理。
				news.setId(entity.getTargetId());
				// Entries marked "infos", or with no dcategory but an http or https shared URL,
				// open as news, with their id replaced by targetId.
				intent.setClass(ctx, NewsDetailActivity.class);
			}else if("research".equals(entity.getDcategory())){
				news.setId(entity.getTargetId());
				// Research entries use the news detail screen and pass this extra flag to it.
				intent.putExtra("isResearch", "1");
				intent.setClass(ctx, NewsDetailActivity.class);
			}else if("img".equals(entity.getDcategory())){//如果是图集的，处理数据。
				ImageSeeEntity imageSeeEntity=new ImageSeeEntity();
				imageSeeEntity.setId(entity.getTargetId());
				imageSeeEntity.setName(entity.getTitle());
				imageSeeEntity.setDescription(entity.getDescription());
				imageSeeEntity.setMediaPath(entity.getMediaPath());
				vobj=imageSeeEntity;
				intent.setClass(ctx,ImageShowActivity.class);
			}else if("product".equals(entity.getDcategory())){//产品。
				ProductEntity productEntity=new ProductEntity();
				productEntity.setId(entity.getTargetId());
				productEntity.setName(entity.getTitle());
				productEntity.setDescription(entity.getDescription());
				productEntity.setMediaPath(entity.getMediaPath());
				vobj=productEntity;
				intent.setClass(ctx, ProductImgShowActivityV2.class);
			}else if("ebook".equals(entity.getDcategory())){//电子书。
				PictureAlbumEntity pabe=new PictureAlbumEntity();
				pabe.setId(entity.getTargetId());
				pabe.setName(entity.getTitle());
				pabe.setDescription(entity.getDescription());
				pabe.setMediaPath(entity.getMediaPath());
				pabe.setDataType("1");//1-为电子书。
				vobj=pabe;
				intent.setClass(ctx, DirActivity.class);
			}else if("picalbum".equals(entity.getDcategory())){//图册。
				PictureAlbumEntity pabe=new PictureAlbumEntity();
				pabe.setId(entity.getTargetId());
				pabe.setName(entity.getTitle());
				pabe.setDescription(entity.getDescription());
				pabe.setMediaPath(entity.getMediaPath());
				// The same DirActivity serves e-books and albums; dataType "1" or "2" tells them
				// apart.
				pabe.setDataType("2");//2-为图册。
				vobj=pabe;
				intent.setClass(ctx, DirActivity.class);
			}
			// The payload is added even when no class was set; showNewsDetail then skips the
			// launch.
			intent.putExtra("paramentity", vobj);
		}
		return intent;
	}
	
	public void updateLoginMember(){
		// Delegates to the news adapter's getMemeber after a login change.
		newsAdaptor.getMemeber();
	}
	
}
