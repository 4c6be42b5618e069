/*
 * Adapts a list of MultNews items into list rows that each show a title, an HTML-stripped
 * description and a thumbnail. getView fills each row from its item, shows a placeholder and asks
 * the SyncImageLoader for the item's small image by position. The scroll listener locks that
 * loader while the list is dragged or flung. Once scrolling stops, it limits the loader to the
 * visible rows and unlocks it, so thumbnails load only for rows on screen. The item list is held
 * by reference from the caller, and the adapter methods, the loader requests and the scroll
 * handling all read that same list.
 */
package org.norvivio.bbp.sun_god.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.SyncImageLoader;
import org.norvivio.bbp.sun_god.utils.PicUtil;

public class UTableView extends BaseAdapter {	
	/**
	 * Replaced by the caller's list in the constructor, so later changes the caller makes to that
	 * list also change what the adapter reports.
	 */
	private List<MultNews> newsLis=new ArrayList<MultNews>();
	Context mContext;
	private LayoutInflater mLayoutInflater;
	int mData;
	/**
	 * 异步图片加载器
	 */
	public AsynImageLoader synloader=AsynImageLoader.getInstance();
	/**
	 * Reused across getView calls; it points at the holder of whichever row was bound last.
	 */
	ItemCache cache = null;
	/**
	 * 用于存储当前新闻条目信息
	 */
	MultNews infoentity = null;
	/**
	 * 用于异步加载新闻条目图片的图片加载器
	 */
	SyncImageLoader mSyncImageLoader;
	/**
	 * 关联List控件，在异步图片加载器中需要用到
	 */
	public ListView mListView;
	List<ImageView> imgViews=new ArrayList<ImageView>();
	
/**
 * Registers the scroll listener on the given ListView, which replaces any scroll listener that
 * view already had.
 */
public UTableView(Context pContext,List<MultNews> pLists,ListView mListView) {
		mContext = pContext;
		newsLis=pLists;
		this.mListView=mListView;
		mLayoutInflater = LayoutInflater.from(mContext);
		mListView.setOnScrollListener(onScrollListener);
		mSyncImageLoader=new SyncImageLoader();
	}

	public void addNews(MultNews news){
	  newsLis.add(news);
	}

	/**
	 * A null list is ignored; otherwise the items are appended in order and the view is told to
	 * redraw.
	 */
	public void addNews(List<MultNews> newsLis){
		if(newsLis!=null){
			this.newsLis.addAll(newsLis);
			this.notifyDataSetChanged();
		}
	}

	public void removeAllNews(){
		if(newsLis!=null){
			newsLis.clear();
		}
	}
	
	
	
	@Override
	public int getCount() {
		return newsLis.size();
	}

	
	
	@Override
	public MultNews getItem(int index) {
		return newsLis.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift when items are inserted or removed before a
		// row.
		return position;
	}
	
	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		// Precondition: position lies within 0..getCount()-1, since List.get throws otherwise.
		infoentity=getItem(position);
		// A row is inflated only when the ListView offers no recycled row; the holder stored as
		// its tag saves the three findViewById lookups on reuse.
		if(convertView==null){//当前条目为null的时候
			cache=new ItemCache();
			convertView=mLayoutInflater.inflate(R.layout.newsitem, null);
			cache.tv=(TextView) convertView.findViewById(R.id.newstitle);
			cache.img=(ImageView) convertView.findViewById(R.id.newspreimg);
			cache.textDesc=(TextView) convertView.findViewById(R.id.newsdesc);
			convertView.setTag(cache);
		}else{
			cache = (ItemCache) convertView.getTag();
		}
		
		cache.textDesc.setText(htmlRemoveTag(infoentity.getDescription()));
		cache.tv.setText(infoentity.getTitle());
		// The placeholder is set before the load request, so a recycled row does not keep showing
		// the previous item's picture while its own image loads.
		cache.img.setImageBitmap(PicUtil.readBitMap(mContext, R.drawable.load2));//设置默认的加载图片
		final ImageView img = cache.img;
		// The callback writes to the ImageView captured for this call rather than looking the row
		// up again by index.
		mSyncImageLoader.loadImage(position, infoentity.getSmollImgPath(),new SyncImageLoader.OnImageLoadListener() {
					@Override
					public void OnImageLoad(Integer index, Bitmap bitmap) {
						img.setImageBitmap(bitmap);
					}
		});
		return convertView;
	}
    
	/**
	 * 当前条目缓存，避免卡机
	 *
	 */
	private final class ItemCache {
		public TextView tv;
		public ImageView img;
		public TextView textDesc;
	}
	
	/**
	 * 异步加载图片
	 */
	private void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		// Example: with 10 items and visible positions 3 to 10, end is clamped to 9, so the loader
		// is limited to rows 3 to 9.
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		mSyncImageLoader.setLoadLimit(start, end);
		mSyncImageLoader.unlock();
	}

	class ViewHolder {
		public ImageView iv01;
	}

	/**
	 * 处理滚动监听事件，主要用于异步显示列表图片
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// The range is set before unlocking, so pending loads run only for the rows now on
			// screen.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				System.out.println("SCROLL_STATE_IDLE");
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				System.out.println("SCROLL_STATE_TOUCH_SCROLL");
				// While a finger drags the list, loading is paused so image decoding does not
				// compete with scrolling.
				mSyncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				System.out.println("SCROLL_STATE_FLING");
				mSyncImageLoader.lock();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 由异步图片加载器调用，目的是用是当图片加载完成时，显示相应图片
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void OnImageLoad(Integer index, Bitmap bitmap) {
			// The row image is looked up by a view id formed from a fixed base plus the index; a
			// null result means no such view is on screen, and the bitmap is dropped.
			ImageView iv01 = (ImageView) mListView.findViewById(2130841600+index);
			if (iv01 != null) {
				iv01.setImageBitmap(bitmap);
			}
		}
	};
	
	/**
	 * 过滤HTML标签
	 * @param inputString
	 * @return
	 */
	public static String htmlRemoveTag(String inputString) {  
        // Null passes through as null; if any pattern step throws, the empty string is returned
        // instead of partly stripped text.
        if (inputString == null)  
            return null;  
        String htmlStr = inputString; // 含html标签的字符串  
        String textStr ="";  
        java.util.regex.Pattern p_script;  
        java.util.regex.Matcher m_script;  
        java.util.regex.Pattern p_style;  
        java.util.regex.Matcher m_style;  
        java.util.regex.Pattern p_html;  
        java.util.regex.Matcher m_html;  
        try {  
            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; //定义script的正则表达式{或<script[^>]*?>[\\s\\S]*?<\\/script> }  
            String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; //定义style的正则表达式{或<style[^>]*?>[\\s\\S]*?<\\/style> }   
            
            // Entities such as &amp; are left as they are.
            String regEx_html = "<[^>]+>"; //定义HTML标签的正则表达式   
            // Script and style blocks are removed together with their contents first, because the
            // generic tag pattern strips only the tags and would leave their code behind. Example:
            // "<p>Hi<script>go()</script></p>" becomes "<p>Hi</p>" and then "Hi".
            p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);  
            m_script = p_script.matcher(htmlStr);  
            htmlStr = m_script.replaceAll(""); //过滤script标签   
            p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);  
            m_style = p_style.matcher(htmlStr);  
            htmlStr = m_style.replaceAll(""); //过滤style标签   
            
            p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);  
            m_html = p_html.matcher(htmlStr);  
            htmlStr = m_html.replaceAll(""); //过滤html标签   
            textStr = htmlStr;  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return textStr;// 返回文本字符串   
    }
	
	
}
