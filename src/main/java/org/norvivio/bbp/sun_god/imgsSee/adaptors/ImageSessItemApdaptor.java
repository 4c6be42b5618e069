/*
 * Feeds a list view with image-browse entries. Each row shows an entry's name and its middle-size
 * image, loaded through the shared AsynImageLoader, and tapping a row opens ImageSessInfo's detail
 * screen for that entry. A row view is inflated only when none is passed in for reuse, and an
 * ItemCache holding its title and image views is kept in the view's tag. The adapter keeps the
 * caller's own list object, so addNews and removeAllNews change that list in place.
 */
package org.norvivio.bbp.sun_god.imgsSee.adaptors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.imgsSee.ui.ImageSessInfo;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;

/**
 * 
 * 图片浏览列表适配器
 * 
 */
public class ImageSessItemApdaptor  extends BaseAdapter{
	
	/**
	 * Replaced by the constructor's list reference, so changes made through either the caller's
	 * reference or this adapter affect the same rows.
	 */
	private List<ImageSeeEntity> newsLis=new ArrayList<ImageSeeEntity>();
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Holder of the row being bound; it is overwritten on every getView call, so it only describes
	 * the most recent row.
	 */
	private ItemCache cache;
	public AsynImageLoader synloader=AsynImageLoader.getInstance();
	public ImageSessItemApdaptor(Context pContext,List<ImageSeeEntity> pLists){
		mContext=pContext;
		newsLis=pLists;
		mLayoutInflater=LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return this.newsLis==null?0:this.newsLis.size();
	}

	@Override
	public ImageSeeEntity getItem(int index) {
		return this.newsLis.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Entity of the row most recently bound, reassigned on each getView call; the click listener
	 * calls getItem again rather than reading this field.
	 */
	ImageSeeEntity model;
	
	@Override
	public View getView(final int indexParam, View coverview, ViewGroup vg) {
		model=this.getItem(indexParam);
		// With no view to recycle, a fresh row is inflated and its holder stored in the tag, so
		// later reuse of that view skips the findViewById lookups.
		if(coverview==null){
			cache=new ItemCache();
			coverview=mLayoutInflater.inflate(R.layout.videoitem, null);
			cache.titleText=(TextView)coverview.findViewById(R.id.videocolumntitle);
			cache.img=(ImageView)coverview.findViewById(R.id.videocolumnImg);
			coverview.setTag(cache);
		}else{
			cache=(ItemCache)coverview.getTag();
		}
		cache.tag=indexParam;
		cache.titleText.setText(model.getName());
		// Only the ImageView form of the callback does any work: it shows the loaded bitmap, or
		// the noimg drawable when the bitmap is null.
		synloader.loadImageAsyn(cache.img, model.getMiddleImgPath(),new AsynImageLoader.ImageCallback(){
			@Override
			public void loadImage(String imagePath, Bitmap bitmap) {
				
			}
			@Override
			public void loadImage(ImageView imgv,String imagePath, Bitmap bitmap) {
				try{
					if(bitmap != null){
						imgv.setImageBitmap(bitmap);
					}else{
						imgv.setImageBitmap(BitmapFactory.decodeResource(imgv.getContext().getResources(), R.drawable.noimg));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void loadImage(int imgIndex, String imagePath, Bitmap bitmap) {
				
			}
		},true);
        // The listener is set again on each bind, so a recycled view opens the entry at its new
        // position; getItem runs when the click happens, not when the row is bound.
        coverview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View videoctv) {
				ImageSessInfo.showDetailActivity(mContext,getItem(indexParam));
			}
		});
		return coverview;
	}
	/**
	 * Unlike the list overload, this does not call notifyDataSetChanged, so the caller has to
	 * trigger the refresh.
	 */
	public void addNews(ImageSeeEntity news){
		this.newsLis.add(news);
	}
	public void addNews(List<ImageSeeEntity> newsLis){
		if(newsLis!=null){
			this.newsLis.addAll(newsLis);
			notifyDataSetChanged();
		}
	}
	/**
	 * Empties the shared list without notifying, so the view keeps old rows until the caller
	 * refreshes it.
	 */
	public void removeAllNews(){
		if(this.newsLis!=null){
			this.newsLis.clear();
		}
	}
	public List<ImageSeeEntity> getNewsLis() {
		return newsLis;
	}
	private final class ItemCache{
		public Object tag;
		public TextView titleText;
		public ImageView img;
	}
}
