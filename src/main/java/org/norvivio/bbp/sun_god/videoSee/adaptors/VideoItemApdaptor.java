/*
 * Backs a list of VideoEntity items, each shown as a title and an image that loads asynchronously
 * and opens VideoPlay when tapped. getView reuses row views through an ItemCache kept in each
 * view's tag. The image height is derived from the width reported by ViewUtil. Callers extend or
 * clear the backing list through addNews and removeAllNews.
 */
package org.norvivio.bbp.sun_god.videoSee.adaptors;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.ViewUtil;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.ui.VideoPlay;

public class VideoItemApdaptor extends  BaseAdapter{
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<VideoEntity> newsLis=new ArrayList<VideoEntity>();
	private float VIDEOWHRATE=1.3256f;
	private VideoEntity video=null;
	public AsynImageLoader synloader=AsynImageLoader.getInstance();
	
	/**
	 * One params object is shared by every inflated row, so all rows get the same height.
	 */
	private RelativeLayout.LayoutParams itemlayoutParam=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
	
	/**
	 * Scratch fields reassigned on each getView call rather than per-row state.
	 */
	private ItemCache cache;
	private ImageView  newsPreImg;
	
	public VideoItemApdaptor(Context pContext,List<VideoEntity> pLists){
		mContext=pContext;
		// The caller's list is kept, not copied, so the add and remove methods below change that
		// same list.
		this.newsLis=pLists;
		this.mLayoutInflater=LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return newsLis==null?0:newsLis.size();
	}

	@Override
	public VideoEntity getItem(int index) {
		return newsLis.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int indexParam, View coverview, ViewGroup parent) {
		video=getItem(indexParam);
		if(coverview==null){
			cache=new ItemCache();
			coverview=mLayoutInflater.inflate(R.layout.videoitem, null);
			cache.titleText=(TextView)coverview.findViewById(R.id.videocolumntitle);
			cache.img=(ImageView)coverview.findViewById(R.id.videocolumnImg);
			// Example: an itemw of 300 gives 300 / 1.3256 = 226.3, truncated to 226, then 226 - 37
			// = 189 pixels.
			int itemw=ViewUtil.avgCurrentScreen(2, 6, 6);

			int itemh=(int) (itemw/VIDEOWHRATE)-37;
			itemlayoutParam.height=itemh;;
			cache.img.setLayoutParams(itemlayoutParam);
			coverview.setTag(cache);
		}else{
			cache=(ItemCache)coverview.getTag();
		}
		cache.tag=indexParam;
		cache.titleText.setText(video.getTitle());
		// Only the ImageView overload of the callback acts, and it skips null or recycled bitmaps
		// so a failed load leaves the previous image in place.
		synloader.loadImageAsyn(cache.img, video.getMiddleImgPath(), new AsynImageLoader.ImageCallback() {
				@Override
				public void loadImage(int imgIndex, String imagePath,
						Bitmap obitmap) {}
				
				@Override
				public void loadImage(String url, Bitmap bitmap) {}
				@Override
				public void loadImage(ImageView imgv, String path,
						Bitmap bitmap) {
					if(bitmap!=null &&! bitmap.isRecycled()){
						imgv.setImageBitmap(bitmap);
					}
				}
		}, false);
		coverview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View videoctv) {
				// The entity is looked up at click time, so it is whatever sits at this position
				// when the row is tapped.
				VideoPlay.showVideoDetail(getItem(indexParam));
			}
		});
		return coverview;
	}
	
	/**
	 * Unlike the list overload, this does not call notifyDataSetChanged, so the caller must
	 * refresh the view.
	 */
	public void addNews(VideoEntity news){
		this.newsLis.add(news);
	}
	
	/**
	 * A null list is ignored; otherwise the items are appended and the attached view is notified.
	 */
	public void addNews(List<VideoEntity> newsLis){
		if(newsLis!=null){
			this.newsLis.addAll(newsLis);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * No notifyDataSetChanged is called here, so the view keeps showing the old rows until it is
	 * refreshed.
	 */
	public void removeAllNews(){
		if(this.newsLis!=null){
			this.newsLis.clear();
		}
	}
	

	public List<VideoEntity> getNewsLis() {
		return newsLis;
	}
	
	
	private final  class ItemCache{
		public Object tag;
		public ImageView img;
		public TextView titleText;
	}


}
