/*
 * Adapter for the news list. Each row shows a title, a description, a thumbnail, a member-only
 * badge, and a date-category label that appears only on the first item of its category.
 * dateCategoryMap maps each category key to the first index holding it and is rebuilt by
 * proDateCategoryMap whenever the list changes. imgMap records which holder currently shows which
 * position, so image callbacks keyed by index reach the right row. A click on a member-only item
 * re-checks login and offers a login screen instead of the detail view.
 */
package org.norvivio.bbp.sun_god.newsInfo.adaptors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.activity.NewLoginActivity;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.ui.NewsInfo;
import org.norvivio.bbp.sun_god.ui.UImageView;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.PicUtil;

/**
 * 模块名称：信息展示适配器
 * 功能：信息展示列表适配器
 */
public class NewsItemApdaptor extends BaseAdapter{
	private List<MultNews> newsLis=new ArrayList<MultNews>();
	private LayoutInflater mLayoutInflater;
	public AsynImageLoader synloader=AsynImageLoader.getInstance();
	/**
	 * cache and infoentity are overwritten on every getView call and only describe the row being
	 * bound.
	 */
	ItemCache cache=null;
	MultNews infoentity=null;
	/**
	 * Maps a list position to the holder currently displaying it, with at most one entry per
	 * holder.
	 */
	SparseArray<ItemCache> imgMap=new SparseArray<ItemCache>();
	/**
	 * Maps each getScd() key to the lowest index carrying that key.
	 */
	Map<String,Integer> dateCategoryMap=new HashMap<String,Integer>();
	private Context mContext;
	private IUserService userService;
	private MemberEntity loginedmember;
	String dcstr;
	public NewsItemApdaptor(Context pContext,List<MultNews> pLists){
		mContext=pContext;
		newsLis=pLists;
		proDateCategoryMap();
		mLayoutInflater=LayoutInflater.from(mContext);
		userService = Regeditor.getInstance().getService(
				IUserService.class);
	}
	/**
	 * Re-reads the logged-in member and redraws every row.
	 */
	public void getMemeber(){
		loginedmember = userService.getMember();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (newsLis==null?0:newsLis.size());
	}

	@Override
	public MultNews getItem(int index) {
		return newsLis.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int indexParam, View coverview, ViewGroup vg) {
		infoentity=getItem(indexParam);
		if(coverview==null){
			cache=new ItemCache();
			coverview=mLayoutInflater.inflate(R.layout.newsitem, null);
			cache.tv=(TextView)coverview.findViewById(R.id.newstitle);
			cache.img=(ImageView)coverview.findViewById(R.id.newspreimg);
			if(cache.img instanceof UImageView){
				((UImageView)cache.img).enableTouch=false;
			}
			cache.textDesc=(TextView)coverview.findViewById(R.id.newsdesc);
			cache.dateCategoryBut=(Button)coverview.findViewById(R.id.dateCategoryBut);
			cache.imgOnlyMember=(ImageView)coverview.findViewById(R.id.dateOnlyMember);
			coverview.setTag(cache);
		}else{
			cache=(ItemCache)coverview.getTag();
		}
		if(cache!=null){
		    // Registered before the image load starts so the callback can resolve this index; the
		    // position this holder showed before is dropped, so its late image finds no row.
		    int oldIndex=imgMap.indexOfValue(cache);
		    if(oldIndex>=0)imgMap.removeAt(oldIndex);
		    imgMap.put(indexParam, cache);
		    cache.textDesc.setText(infoentity.getDescription());
		    cache.tv.setText(infoentity.getTitle());
		    dcstr=infoentity.getScd();
		    // The badge is hidden first because holders are reused. Otherwise a badge left over
		    // from an earlier member-only row would remain.
		    cache.imgOnlyMember.setVisibility(View.GONE);
		    if(null!=infoentity&&infoentity.getOnlyforMember()){
		    	cache.imgOnlyMember.setVisibility(View.VISIBLE);
		    }
		    // 只在同一日期分类的第一条上显示日期标签
		    if(dcstr!=null&&dateCategoryMap.get(dcstr).intValue()==indexParam){
		    	cache.dateCategoryBut.setText(infoentity.getDcStr());
		    	cache.dateCategoryBut.setVisibility(View.VISIBLE);
		    }else{
		    	cache.dateCategoryBut.setText("");
		    	cache.dateCategoryBut.setVisibility(View.INVISIBLE);
		    }
		    try {
		    	// The load is keyed by position rather than by view, and the callback below
		    	// resolves that position through imgMap.
		    	synloader.loadImageAsyn(indexParam,infoentity.getSmollImgPath(),new AsynImageLoader.ImageCallback() {
		    		
		    		@Override
		    		public void loadImage(String path, Bitmap bitmap) {
		    			
		    		}
		    		
		    		@Override
		    		public void loadImage(ImageView imgv, String path,Bitmap bitmap) {
		    		}

					@Override
					public void loadImage(int imgIndex, String path,
							Bitmap bitmap) {
						ImageView pv;
						// If the position no longer has a holder because the view was reused, the
						// result is dropped. A null or recycled bitmap is replaced by the bignoimg
						// placeholder.
						if(imgMap.get(Integer.valueOf(imgIndex))!=null){
							pv=imgMap.get(Integer.valueOf(imgIndex)).img;
							if(pv==null){
								// With no ImageView to receive it, the bitmap is recycled at once
								// to free its memory.
								if(bitmap!=null)bitmap.recycle();
								return;
							}
							pv.setImageBitmap(bitmap==null||bitmap.isRecycled()?PicUtil.getImgFromResource(R.drawable.bignoimg):bitmap);
						}
					}
		    	},false);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		    coverview.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					MultNews news=getItem(indexParam);
					// The member is fetched again at click time, so a login that happened after
					// the row was drawn is honoured.
					loginedmember = userService.getMember();
					if(loginedmember==null&&news!=null&&news.getOnlyforMember()){
					 AlertDialog.Builder ab=new AlertDialog.Builder(mContext).setTitle("登录后才能查看").setNegativeButton("取消",null)
					 .setPositiveButton("登录", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intentLogin=new Intent(mContext, NewLoginActivity.class);
							mContext.startActivity(intentLogin);
							dialog.dismiss();
						}
					});
					 ab.show();
					}else{
					    NewsInfo.showNewsDetail(SunGodActivity.getInstance(), news);
					}
				}
		    	
		    }
		    );
		}
		return coverview;
	}

	public void addNews(MultNews news){
		// The category map is rebuilt, but no refresh is triggered; the caller must call
		// notifyDataSetChanged.
		newsLis.add(news);
		proDateCategoryMap();
	}
	public void addNews(List<MultNews> newsLis){
		if(newsLis!=null){
			this.newsLis.addAll(newsLis);
			proDateCategoryMap();
			this.notifyDataSetChanged();
		}
	}
	public void removeAllNews(){
		if(newsLis!=null){
			newsLis.clear();
			proDateCategoryMap();
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Entries are only added, never overwritten, and the map is cleared only when the list is
	 * empty. Earlier first-indices stay valid while items are appended. Example: [A,B] gives
	 * {A:0,B:1}, and appending A,C adds only C:3.
	 */
	private void proDateCategoryMap(){
	    if(newsLis!=null&&!newsLis.isEmpty()){
	    	for(int i=0;i<newsLis.size();i++){
	    		// A null category key is stored like any other key, so the first null-category
	    		// item also gets a map entry.
	    		if(dateCategoryMap.get(newsLis.get(i).getScd())==null){
	    			dateCategoryMap.put(newsLis.get(i).getScd(), i);
	    		}
	    	}
	    }else{
	    	dateCategoryMap.clear();
	    }
	}
	
	/**
	 * View holder kept in each row's tag so child views are looked up once per inflated view.
	 */
	private final class ItemCache
	{
		public ImageView img;
		public ImageView imgOnlyMember;
		public TextView tv;
		public TextView textDesc;
		public Button dateCategoryBut;
	}
}
