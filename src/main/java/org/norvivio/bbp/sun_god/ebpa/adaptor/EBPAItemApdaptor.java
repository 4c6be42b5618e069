/*
 * Shows PictureAlbumEntity covers, each with its name, a downloaded marker and an image sized to
 * A4 proportions. A row view is inflated once and reused through a holder in its tag. The image is
 * decoded from localImgPath when that path is valid. Otherwise it is loaded asynchronously from
 * the middle image path, with a placeholder if the load fails. A click opens the detail screen
 * through EBPAInfo.showDetailActivity.
 */
package org.norvivio.bbp.sun_god.ebpa.adaptor;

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
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.ebpa.ui.EBPAInfo;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.PicUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;
import org.norvivio.bbp.sun_god.utils.ViewUtil;

public class EBPAItemApdaptor extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<PictureAlbumEntity> newsLis = new ArrayList<PictureAlbumEntity>();
	PictureAlbumEntity model;
	private ImageView newsPreImg;
	public AsynImageLoader synloader = AsynImageLoader.getInstance();
	/**
	 * One LayoutParams object is shared by every inflated cover image; each inflation sets its
	 * height to the same computed value.
	 */
	private RelativeLayout.LayoutParams itemlayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	public EBPAItemApdaptor(Context pContext,List<PictureAlbumEntity> pLists){
		this.mContext=pContext;
		this.newsLis=pLists;
		mLayoutInflater=LayoutInflater.from(mContext);
	}	
	
	@Override
	public int getCount() {
		return newsLis==null?0:newsLis.size();
	}
	
	@Override
	public PictureAlbumEntity getItem(int index) {
		// Returns null for a null or empty list; an index outside a non-empty list still throws.
		return (newsLis==null||newsLis.isEmpty())?null:newsLis.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Width-to-height ratio of an A4 page, about 1/√2.
	 */
	public static final float A4RATE = 0.7071f;
	@Override
	public View getView(final int indexParam,View coverview, ViewGroup vg) {
		model = getItem(indexParam);
		
		// With no entity (an empty list), nothing is bound and the incoming view is returned
		// unchanged.
		if(model!=null){			
			if(coverview==null){
				cache=new ItemCache();
				coverview=mLayoutInflater.inflate(R.layout.ebpaitem, null);
				cache.titleText=(TextView)coverview.findViewById(R.id.videocolumntitle);
				cache.img=(ImageView)coverview.findViewById(R.id.videocolumnImg);
				// cover height derived from the item width using the A4 aspect ratio
				int itemw = ViewUtil.avgCurrentScreen(2, 5, 5);
				// The height is the width plus 10, divided by the ratio, truncated, minus 40. For
				// example, a width of 350 gives 360 / 0.7071 ≈ 509.12, then 509, then 469.
				int itemh = (int)((itemw+10)/A4RATE)-40;
				itemlayoutParam.height = itemh;
				cache.img.setLayoutParams(itemlayoutParam);
		
				// Set only at inflation; not updated when the view is reused.
				cache.tag=indexParam;
				cache.downedtip = coverview.findViewById(R.id.downedtip);
				coverview.setTag(cache);
			}else{
				cache=(ItemCache)coverview.getTag();
			}
			cache.titleText.setText(model.getName());
			// Any positive isDownloaded shows the marker; INVISIBLE keeps the marker's space so
			// the layout does not shift.
			if(model.isDownloaded>0){
				cache.downedtip.setVisibility(View.VISIBLE);
			}
			else{
				cache.downedtip.setVisibility(View.INVISIBLE);
			}
			// A valid local path wins, and the image is decoded from the file directly.
			if(StringUtil.isValid(model.localImgPath)){
				cache.img.setImageBitmap(PicUtil.getImgFromFile(model.localImgPath));
			}else{
				// Only the ImageView overload of the callback acts; the other two overloads are
				// left empty.
				synloader.loadImageAsyn(cache.img,model.getMiddleImgPath(), new AsynImageLoader.ImageCallback() {
					
					@Override
					public void loadImage(int imgIndex, String path, Bitmap bitmap) {
						
					}

					@Override
					public void loadImage(String path, Bitmap bitmap) {
						
					}

					@Override
					public void loadImage(ImageView imgv,String path, Bitmap bitmap) {
						// A null or recycled bitmap falls back to the bignoimg drawable.
						if(bitmap!=null&&!bitmap.isRecycled()){
							imgv.setImageBitmap(bitmap);
						}else{
							imgv.setImageBitmap(PicUtil.getImgFromResource(R.drawable.bignoimg));
						}
					}
				},true);
			}
			coverview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entity is read at click time from the index captured in this bind.
					PictureAlbumEntity pictureAlbumEntity = getItem(indexParam);
					EBPAInfo.showDetailActivity(v.getContext(), pictureAlbumEntity);
				}
			});
		}
		return coverview;
	}
	
	private final class ItemCache{
		public TextView titleText;
		public ImageView img;
		public View downedtip;
		public Object tag;
	}
	public void addNews(PictureAlbumEntity news) {
		// Does not refresh the view.
		this.newsLis.add(news);
	}
	public void addNews(List<PictureAlbumEntity> newsLis) {
		if(newsLis!=null){

			// Appends the items and refreshes; a null list is ignored.
			this.newsLis.addAll(newsLis);
			notifyDataSetChanged();
		}
	}

	public void removeAllNews() {
		if(newsLis!=null){
			// Clears without notifying the view.
			this.newsLis.clear();
		}
		
	}
	public List<PictureAlbumEntity> getNewsLis() {
		// Returns the live list.
		return newsLis;
	}

	/**
	 * Holder of the row bound last, shared across getView calls.
	 */
	private ItemCache cache;


}
