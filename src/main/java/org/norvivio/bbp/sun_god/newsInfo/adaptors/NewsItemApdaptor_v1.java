/*
 * Supplies the list rows for news items, showing each item's title, its description rendered from
 * HTML, and a thumbnail. The thumbnail starts as a placeholder and is replaced once its image
 * arrives. Images come from the shared memory cache when present; otherwise a background thread
 * fetches and caches the bitmap and posts it, with the row's callback, to the handler. The handler
 * then calls the callback and picks the error image when the bitmap is null or recycled. Rows
 * reuse a holder kept in the view's tag, getView records the last position bound and counts
 * inflated rows for recycleBitmaps, and tapping a row opens that item's detail.
 */
package org.norvivio.bbp.sun_god.newsInfo.adaptors;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.cache.MemoryCache;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.ui.NewsInfo;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.PicUtil;

public class NewsItemApdaptor_v1 extends BaseAdapter {
	/**
	 * The constructor replaces this list with the caller's own list, so addNews and removeAllNews
	 * change that same list in place.
	 */
	private List<MultNews> newsLis = new ArrayList<MultNews>();
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ImageView newsPreImg;
	public int currentShowIndex;   //当前显示的位置
	public int visiblelNo;         //已创建的条目视图数
	public AsynImageLoader synloader = AsynImageLoader.getInstance();
	public List<Bitmap> bmaps = new ArrayList<Bitmap>();
	loadImg loadimg = new loadImg();
	/**
	 * Overwritten by every getView call, so it holds only the item of the row bound most recently.
	 */
	MultNews infoentit = null;
	/**
	 * 图片加载回调
	 */
	interface callback {
		public void setbigmap(Bitmap b);
		public void setbigmapWithError();
	}
	
	/**
	 * Created without a Looper argument, so messages run on the thread that built the adapter,
	 * where the views may be touched; obs[0] is the row callback and obs[1] the bitmap, null when
	 * the fetch hit OutOfMemoryError.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Object[] obs = (Object[]) msg.obj;
			callback c = (callback) obs[0];
			Bitmap b = (Bitmap) obs[1];
			if (b != null && !b.isRecycled()) {
				c.setbigmap(b);

			} else {
				System.out.println("\u52a0\u8f7d\u56fe\u7247\u5931\u8d25\uff0c\u8c03\u7528\u9ed8\u8ba4\u663e\u793a\u56fe\u7247");
				c.setbigmapWithError();
			}
		};
	};
	public NewsItemApdaptor_v1(Context mContext, List<MultNews> lists) {
		this.mContext = mContext;
		this.newsLis = lists;
		mLayoutInflater = LayoutInflater.from(mContext);		
	}
	
	@Override
	public int getCount() {		
		return this.newsLis == null ? 0:newsLis.size();
	}

	@Override
	public MultNews getItem(int i) {
		return newsLis.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    class ItemObjs {
    	
	    public TextView titleText;
	    public TextView descText;
	    public ImageView img; 
    };
    
    /**
     * Shared holder reference, repointed on each getView to the holder of the row being bound.
     */
    private ItemObjs itemObj;
    
    @Override
    public View getView(final int position, View convertv, ViewGroup parent){
    	infoentit  = getItem(position);
    
    // Only freshly inflated rows build a holder and bump visiblelNo, so the counter tracks how
    // many row views the list has created, not how many items exist.
    if(convertv == null)
    {
    	convertv = mLayoutInflater.inflate(R.layout.newsitem, null);
    	
    	visiblelNo++;
    	itemObj = new ItemObjs();
    	itemObj.titleText = (TextView)convertv.findViewById(R.id.newstitle);
    	itemObj.descText = (TextView)convertv.findViewById(R.id.newsdesc);
    	itemObj.img = (ImageView)convertv.findViewById(R.id.newspreimg);
    	
    	convertv.setTag(itemObj);
    }else
    {
    	itemObj = (ItemObjs)convertv.getTag();
    }
	currentShowIndex = position;
    
    itemObj.titleText.setText(infoentit.getTitle());
    itemObj.descText.setText(Html.fromHtml(infoentit.getDescription()));
    // The placeholder goes in first so a reused row does not keep showing the previous item's
    // picture while the new one loads.
    itemObj.img.setImageBitmap(PicUtil.readBitMap(mContext, R.drawable.load3));
    
    // The callback keeps this row's own view (itemObj moves on to later rows), and paints only
    // while the view still shows this item's path (its tag), not after the row is reused.
    final ImageView img = itemObj.img;
    final String imgPath = infoentit.getSmollImgPath();
    img.setTag(imgPath);
    loadimg.getImg(imgPath,new callback() {
		
		@Override
		public synchronized void setbigmap(Bitmap bitmap) {
			if(img.getTag()==imgPath)img.setImageBitmap(bitmap);
		}

		@Override
		public synchronized void setbigmapWithError() {
			if(img.getTag()==imgPath)img.setImageBitmap(PicUtil.readBitMap(mContext, R.drawable.bignoimg));
		}
	});
    
	// Clicking reads getItem(position) at click time, so it shows whatever the list holds at that
	// index then.
	convertv.setOnClickListener(new View.OnClickListener(){
		 @Override
		 public void onClick(View v) {
			NewsInfo.showNewsDetail(SunGodActivity.getInstance(), getItem(position));
		 }
	});	
		return convertv;
    }
    
	/**
	 * 异步加载图片
	 * 
	 */
	class loadImg {
		MemoryCache mcache;
		Map<String, Thread> threadsMap = new HashMap<String, Thread>();
		public loadImg() {
			mcache = MemoryCache.getInstance(mContext);
		}
		public void getImg(final String imgPath, final callback cbak) {		
			Bitmap b = mcache.getBitmapFromCache(imgPath);
			if(b!=null&&!b.isRecycled()){
				cbak.setbigmap(b);
				return;
			}
			threadsMap.remove(imgPath);
			if (!threadsMap.containsKey(imgPath)||!threadsMap.get(imgPath).isAlive()) {
				Thread th = new Thread(new threadLoad(imgPath, cbak));
				threadsMap.put(imgPath, th);
			    th.start();
			}else{
				if(!threadsMap.get(imgPath).isAlive()){
					threadsMap.get(imgPath).start();
				}
			}
			
		}
		
		class threadLoad implements Runnable {
			String imgpath;
			callback cbak;

			public threadLoad(String imgPath, callback cbak) {
				imgpath = imgPath;
				this.cbak = cbak;
			}
			/**
			 * The message is sent in every case: if getbitmap throws OutOfMemoryError, task[1]
			 * stays null and the handler calls setbigmapWithError.
			 */
			public void run() {
				Message msg = handler.obtainMessage();
				Object[] task = new Object[2];
				task[0] = cbak;
				try {
					Bitmap b = PicUtil.getbitmap(imgpath);
					task[1] = b;
					threadsMap.remove(imgpath);
					mcache.addBitmapToCache(imgpath, b);
				} catch (OutOfMemoryError meo) {
					meo.printStackTrace();
				}finally{
					threadsMap.remove(imgpath);
				}
				
				msg.obj = task;
				handler.sendMessage(msg);
			}
		}

		
	}
/**
 * Unlike the list overload, this does not call notifyDataSetChanged, so the caller must do so
 * before the list shows the new row.
 */
public void addNews(MultNews entity){
	this.newsLis.add(entity);
}

public void addNews(List<MultNews> nLis){
	if(nLis!=null){
		this.newsLis.addAll(nLis);
		this.notifyDataSetChanged();
	}
}
/**
 * Also leaves notifyDataSetChanged to the caller.
 */
public void removeAllNews(){
	if(this.newsLis!=null)this.newsLis.clear();
}
/**
 * Returns at once when bmaps is empty or currentShowIndex is at most visiblelNo, e.g. 5 and 8.
 * Otherwise it recycles and nulls entries below currentShowIndex - visiblelNo, e.g. indices 0 to
 * 11 for 20 and 8. It stops at the first such entry already null or recycled.
 */
public void recycleBitmaps(){
	System.out.println("\u663e\u793a\u7684\u4f4d\u7f6e\uff1a"+currentShowIndex+"\u663e\u793a\u7684\u6761\u6570:"+visiblelNo);
	if(bmaps.isEmpty())return;
	if(currentShowIndex<=visiblelNo)return;
	List<Integer> nllindex = new ArrayList<Integer>();
	for(int i=0;i<bmaps.size();i++){
		if(i<currentShowIndex-visiblelNo||i>visiblelNo+i){  //当前显示区域向下移动 visiblelNo 条数以上，则回收 bitmap
			nllindex.add(i);
			Bitmap b = bmaps.get(i);
			if(b==null||b.isRecycled())return;
			b.recycle();
			bmaps.set(i, null);
			System.gc();
		}
	}
	for(int i=0;i<nllindex.size();i++){
		bmaps.remove(nllindex.get(i));
	}
	
}
}
