/*
 * Shows a list of DirEntity entries by name and opens a viewer for the clicked entry. Each row is
 * inflated once and then reused through a holder kept in the view's tag. On click, the data type
 * of the shared ebpaentity field picks either PictureAlbumActivity or EbookShowActivity. The
 * clicked entry, with ebpaentity attached, is passed as the "paramentity" extra. ebpaentity must
 * be set before any row is clicked.
 */
package org.norvivio.bbp.sun_god.ebpa.adaptor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.ebpa.model.DirEntity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.ebpa.ui.EbookShowActivity;
import org.norvivio.bbp.sun_god.ebpa.ui.PictureAlbumActivity;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;

public class DirItemApdaptor extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * The constructor replaces this empty list with the caller's list, so adds and clears here
	 * change the caller's list as well.
	 */
	private List<DirEntity> newsLis = new ArrayList<DirEntity>();
	/**
	 * Holds the entity of the row bound most recently; getView overwrites it on every call.
	 */
	DirEntity model;
	/**
	 * Parent entity whose data type chooses the viewer; it is read on every click.
	 */
	public PictureAlbumEntity ebpaentity;
	public AsynImageLoader synloader = AsynImageLoader.getInstance();
	
	public DirItemApdaptor(Context pContext,List<DirEntity> pLists){
		this.mContext=pContext;
		this.newsLis=pLists;
		mLayoutInflater=LayoutInflater.from(mContext);
	}	
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return newsLis==null?0:newsLis.size();
	}

	/**
	 * returns the entity at the given index of the list
	 */
	@Override
	public DirEntity getItem(int index) {
		
		return  newsLis.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * the view displays the entity name and opens the matching viewer on click
	 */
	@Override
	public View getView(final int indexParam,View coverview, ViewGroup vg) {
		model = getItem(indexParam);
		// A new row view gets a holder with its title view stored in the tag; a recycled view
		// reuses that holder, so findViewById runs once per view.
		if(coverview==null){
			cache=new ItemCache();
			coverview=mLayoutInflater.inflate(R.layout.diritem, null);
			cache.titleText=(TextView)coverview.findViewById(R.id.itemtitle);
			// Records the index only when the view is inflated and is not updated on reuse.
			cache.tag=indexParam;
			coverview.setTag(cache);
		}else{
			cache=(ItemCache)coverview.getTag();
		}
		
		cache.titleText.setText(model.getName());
		// The listener is replaced on every bind so it captures this row's index, not the index of
		// the row the view was first built for.
		coverview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Class<?> clz = null;
				// "2" opens the album viewer and "1" opens the e-book viewer; any other type
				// leaves clz null, and the click does nothing.
				if("2".equals(ebpaentity.getDataType())){
					clz = PictureAlbumActivity.class;
				}
				if("1".equals(ebpaentity.getDataType())){
					clz = EbookShowActivity.class;
				}
				if(clz!=null){
					DirEntity direntity = getItem(indexParam);
					direntity.masterEntity = ebpaentity;
					Intent intent = new Intent();
					intent.setClass(mContext, clz);
					intent.putExtra("paramentity", direntity);
					view.getContext().startActivity(intent);
				}
			}
		});
		return coverview;
	}
	
	private final class ItemCache{
		public TextView titleText;
		public Object tag;
	}
	 /**
	  * add the entity
	  * @param news
	  */
	public void addNews(DirEntity news) {
		// Does not call notifyDataSetChanged, so the caller must refresh the list.
		this.newsLis.add(news);
	}
	/**
	 * add the entitys
	 * @param newsLis
	 */
	public void addNews(List<DirEntity> newsLis) {
		// A null argument is ignored; otherwise the items are appended and the view is refreshed.
		if(newsLis!=null){
			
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
	public List<DirEntity> getNewsLis() {
		// Returns the live list, not a copy.
		return newsLis;
	}

	/**
	 * Holder of the row bound last, shared across getView calls.
	 */
	private ItemCache cache;


}
