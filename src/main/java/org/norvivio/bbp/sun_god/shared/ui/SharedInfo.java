/*
 * Builds the "my shares" screen. The constructor inflates the download layout, wires the buttons
 * that open and close the sliding category panel, takes the ISharedService from Regeditor and then
 * binds the list. Shared entries come from findLiShareds, which queries the service using
 * paramEntity as the filter. Picking a category in the panel rewrites paramEntity, clears the list
 * adapter and refills it from a new query.
 */
package org.norvivio.bbp.sun_god.shared.ui;

import android.content.Context;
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
import org.norvivio.bbp.sun_god.adaptors.BaseUIBase;
import org.norvivio.bbp.sun_god.newsInfo.adaptors.SearchItemAdaptor;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;
import org.norvivio.bbp.sun_god.shared.adaptor.SharedItemApdaptor;
import org.norvivio.bbp.sun_god.shared.model.SharedEntity;
import org.norvivio.bbp.sun_god.shared.service.ISharedService;
import org.norvivio.bbp.sun_god.utils.ViewUtil;

/**我的分享信息
 * @ClassName: SharedInfo
 */
public class SharedInfo extends BaseUIBase<NewsCategory>{
	private RelativeLayout newLayout=null;
	private ListView viewList=null;
	private ListView 	searchListView=null;
	private SharedItemApdaptor newsAdaptor=null;
	private SearchItemAdaptor searchItemAdaptor=null;
	ISharedService genService=null;
	private SharedEntity paramEntity;
	int startx=0;
	int endx=400;
	/**
	 * Slides the panel from 400 px to the right of its place back into place over 100 ms; the
	 * reverse animation below moves it out the same distance.
	 */
	private TranslateAnimation seachViewTranslate=new TranslateAnimation(endx,startx, 0, 0);
	private TranslateAnimation revSeachViewTranslate=new TranslateAnimation(startx,endx, 0, 0);
	private RelativeLayout searchCTView=null;
	/**一般显示数据的UI
	 * @param c
	 */
	public SharedInfo(Context c) {
		super(c);
		if(newLayout==null)
		{
			newLayout=(RelativeLayout)LayoutInflater.from(c).inflate(R.layout.downloadinfo, null);
			viewList=(ListView)newLayout.findViewById(R.id.downloadListView);
			searchListView=(ListView)newLayout.findViewById(R.id.searchListView);
			((TextView)newLayout.findViewById(R.id.topModelName)).setText("我的分享");
			searchCTView=(RelativeLayout)newLayout.findViewById(R.id.searchCTView);
			seachViewTranslate.setDuration(100);
			revSeachViewTranslate.setDuration(100);
			newLayout.findViewById(R.id.categoryBut).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same button both opens and closes the panel; opening it also fills the
					// category list, or reuses the one already built, through updateSearchView.
					if(searchCTView.getVisibility()==View.VISIBLE)
					{
						ViewUtil.toggle(searchCTView);
						searchCTView.startAnimation(revSeachViewTranslate);
					}
					else
					{
						ViewUtil.toggle(searchCTView);
						searchCTView.startAnimation(seachViewTranslate);
						updateSearchView();
					}
				}
			});
			newLayout.findViewById(R.id.hidesearchbut).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(searchCTView.getVisibility()==View.VISIBLE)
					{
						ViewUtil.toggle(searchCTView);
						searchCTView.startAnimation(revSeachViewTranslate);
					}
				}
			});
			// The service must be fetched before bindData, because bindData queries it at once.
			genService=Regeditor.getInstance().getService(ISharedService.class);
			bindData();
		}
	}
	@Override
	public RelativeLayout getView() {
		return newLayout;
	}
	
	/**
	 * 设置适配器
	 */
	private void bindData()
	{
		newsAdaptor=new SharedItemApdaptor(newLayout.getContext(), findLiShareds());
		viewList.setAdapter(newsAdaptor);
		updateSearchView();
	}
	
	/**
	 * Returns the shares matching paramEntity, where null means no filter. A null or empty result
	 * shows a toast and is replaced by an empty list. An exception from the service is only
	 * printed, and the empty list made first is returned.
	 */
	public List<SharedEntity> findLiShareds()
	{
		List<SharedEntity> entitylis=new ArrayList<SharedEntity>();
		try
		{
			entitylis=genService.findLiShareds(paramEntity);
			if(entitylis==null||entitylis.isEmpty())
				{
					Toast.makeText(newLayout.getContext(),  "您还没有任何分享", Toast.LENGTH_LONG).show();
					entitylis=new ArrayList<SharedEntity>();
				}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return entitylis;
	}
	
	public ListView getViewList() {
		return viewList;
	}
	@Override
	public int getUICode() {
		return 0;
	}
	/**
	 * Ignores a null or empty list, keeping whatever adapter the panel already has; otherwise
	 * installs a fresh adapter whose item clicks go to searchItemClickListener.
	 */
	public void updateSearchView(List<NewsCategory> categoryLis)
	{
		if(categoryLis==null||categoryLis.isEmpty())
			return;
		searchItemAdaptor=new SearchItemAdaptor(newLayout.getContext(),categoryLis);
		searchListView.setAdapter(searchItemAdaptor);
		searchItemAdaptor.notifyDataSetChanged();
		searchItemAdaptor.setItemDoSearchListener(new searchItemClickListener());
	}
	@Override
	public void updateSearchView() {
		// The category list is built on the first call only; later calls reuse it.
		if(categoryLis!=null&&!categoryLis.isEmpty())
		{
			updateSearchView(categoryLis);
			return;
		}
		// Category ids double as the filter value later passed to setCategory; "全部" has a null id,
		// which the click handler treats as no filter.
		categoryLis=new ArrayList<NewsCategory>();
		NewsCategory nc=new NewsCategory();
		nc.setName("全部");
		nc.setId(null);
		categoryLis.add(nc);
		
		 nc=new NewsCategory();
		nc.setName("视频");
		nc.setId("1");
		categoryLis.add(nc);
		
		 nc=new NewsCategory();
		nc.setName("电子期刊");
		nc.setId("3");
		categoryLis.add(nc);
		

		 nc=new NewsCategory();
		nc.setName("图集");
		nc.setId("2");
		categoryLis.add(nc);
		
		 nc=new NewsCategory();
		nc.setName("产品");
		nc.setId("4");
		categoryLis.add(nc);
		
		 nc=new NewsCategory();
		nc.setName("新闻");
		nc.setId("5");
		categoryLis.add(nc);
		
		updateSearchView(categoryLis);
	}
	/**
	 * @ClassName: searchItemClickListener
	 * @Description: 点击搜索项时视图操作事件处理
	 */
	class searchItemClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// Each item view carries its position as an Integer tag, used to fetch the chosen
			// category from the adapter.
			NewsCategory nc=searchItemAdaptor.getItem( (Integer) v.getTag());
			//向右侧滑动
			ViewUtil.toggle(searchCTView);
			searchCTView.startAnimation(revSeachViewTranslate);
			//清空列表后按所选分类重新加载
			newsAdaptor.removeAllNews();
			if(nc!=null)
			{
				if(paramEntity==null)paramEntity=new SharedEntity();
				// Choosing the null-id entry sets paramEntity to null, so findLiShareds queries
				// with no filter; the next category choice creates a new entity.
				if(nc.getId()==null)
				{
					paramEntity=null;
					newsAdaptor.addNews(findLiShareds());
					newsAdaptor.notifyDataSetChanged();
				}
				else 
					{
					// Only ids "1" to "5" set the category, and any other id keeps the previous
					// one. For example, picking 图集 (id "2") queries with category "2".
					if(nc.getId().equals("1"))
					{
						paramEntity.setCategory("1");
					
					}

					 
					 if(nc.getId().equals("4"))
					{
						 paramEntity.setCategory("4");
					 }

					 if(nc.getId().equals("2"))
						{
					    paramEntity.setCategory("2");
						}
					 if(nc.getId().equals("5"))
						{
						 paramEntity.setCategory("5");
						}
					 if(nc.getId().equals("3"))
						{
						 paramEntity.setCategory("3");
						}
				
				
					newsAdaptor.addNews(findLiShareds());
					newsAdaptor.notifyDataSetChanged();
				}
			}
		}
		
	}
}
