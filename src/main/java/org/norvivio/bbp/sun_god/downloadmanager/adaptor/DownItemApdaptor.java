/*
 * Adapter that shows downloaded videos and picture albums in one list. getView reuses row views
 * through a CacheObj kept in each row's tag, then fills the title, the HTML description and an
 * async preview image. It also sets the open-details button according to the entity's concrete
 * type. The delete button stores its row position in its tag; deleteDownload asks for
 * confirmation, calls the entity's del(), removes the item from the backing list and redraws. The
 * backing list is the caller's own list object, so every add or remove here changes it too.
 */
package org.norvivio.bbp.sun_god.downloadmanager.adaptor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.ebpa.ui.EBPAInfo;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.ui.VideoPlay;

/***
 * 下载管理器Adaptator
 * 
 * @param <T>
 */
public class DownItemApdaptor<T extends BaseEntity> extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * The constructor replaces this empty list with the caller's list. getCount allows null, but
	 * getItem and addNews would throw on a null list.
	 */
	private List<T> newsLis = new ArrayList<T>();
	/**
	 * Holds the views of the row being bound in the current getView call and is reassigned on
	 * every call. The listeners therefore capture locals instead of reading this field later.
	 */
	private DownItemApdaptor<T>.CacheObj cobj;
	public AsynImageLoader synloader = AsynImageLoader.getInstance();

	public DownItemApdaptor(Context pContext, List<T> pLists) {
		super();
		mContext = pContext;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.newsLis = pLists;
	}

	@Override
	public int getCount() {
		return newsLis == null ? 0 : newsLis.size();
	}

	@Override
	public T getItem(int index) {
		return newsLis.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int indexParam, View coverview, ViewGroup vg) {
		// A new row looks its child views up once and keeps them in the tag; a recycled row reads
		// them back, skipping repeated findViewById calls.
		if (coverview == null) {
			coverview = mLayoutInflater.inflate(R.layout.downloaditem, null);
			cobj = new CacheObj();
			cobj.title = ((TextView) coverview.findViewById(R.id.newstitle));
			cobj.desc = ((TextView) coverview.findViewById(R.id.newsdesc));
			cobj.newsPreImg = ((ImageView) coverview
					.findViewById(R.id.newspreimg));
			cobj.delBut = (Button) coverview.findViewById(R.id.delbut);
			cobj.newstextsCT = coverview.findViewById(R.id.newstextsCT);
			cobj.maininfoBut = (Button) coverview.findViewById(R.id.maininfoBut);
			coverview.setTag(cobj);
		} else {
			cobj = (CacheObj) coverview.getTag();
		}

		final T infoentity = getItem(indexParam);
		// An entity that is neither a VideoEntity nor a PictureAlbumEntity keeps these empty
		// strings as title, description and image path.
		String title = "";
		String des = "";
		String mediaPath = "";
		
		if (infoentity instanceof VideoEntity) {
			title = ((VideoEntity) infoentity).getTitle();
			des = ((VideoEntity) infoentity).getDescription();
			mediaPath = ((VideoEntity) infoentity).getMediaPath();
			cobj.maininfoBut.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					VideoPlay.showVideoDetail((VideoEntity) infoentity, v.getContext());
				}
	        });
		}else if(infoentity instanceof PictureAlbumEntity){
			final PictureAlbumEntity entity = (PictureAlbumEntity) infoentity;
			title = entity.getName();
			des = entity.getDescription();
			mediaPath = entity.getSmollImgPath();
			cobj.maininfoBut.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					EBPAInfo.showDetailActivity(v.getContext(), entity);
				}
	        });
		}

		cobj.title.setText(title);
		// The description may hold HTML markup, so it is shown through Html.fromHtml rather than
		// as raw text.
		cobj.desc.setText(Html.fromHtml(des));
		// The position goes on the button's tag, so the shared listener below can tell which row
		// was tapped.
		cobj.delBut.setTag(indexParam);
		cobj.delBut.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				deleteDownload((Integer) view.getTag());
			}
		});

		// Only the ImageView variant of the callback is used: it sets the bitmap on the given
		// view. A null bitmap leaves the view's current image in place.
		synloader.loadImageAsyn(cobj.newsPreImg, mediaPath,
				new AsynImageLoader.ImageCallback() {
					public void loadImage(String path, Bitmap bitmap) {
					}

					public void loadImage(ImageView imgv, String path,
							Bitmap bitmap) {
						if (bitmap != null)
							imgv.setImageBitmap(bitmap);
					}

					public void loadImage(int imgIndex, String path,
							Bitmap bitmap) {
					}
				}, false);
		return coverview;
	}

	/**
	 * Shows a confirm dialog. Cancel does nothing. Confirm first lets the entity delete its own
	 * stored data through del(), then drops the list entry at position and redraws.
	 */
	private void deleteDownload(final int position) {
		new AlertDialog.Builder(mContext)
				.setTitle("确认删除吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						T infoentity = getItem(position);
						
						if (infoentity instanceof VideoEntity) {
							((VideoEntity) infoentity).del();
						}else if(infoentity instanceof PictureAlbumEntity){
							((PictureAlbumEntity) infoentity).del();
						}
						// The removal happens after del(), because getItem(position) has to find
						// the entity before the list shifts.
						newsLis.remove(position);
						notifyDataSetChanged();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Appends without notifyDataSetChanged, so the caller must redraw the list.
	 */
	public void addNews(T news) {
		newsLis.add(news);
	}

	/**
	 * Replaces the whole content with the given list and redraws; a null argument changes nothing.
	 */
	public void addNews(List<T> newsLis) {
		if (newsLis != null) {
			this.newsLis.clear();
			this.newsLis.addAll(newsLis);
			notifyDataSetChanged();
		}
	}

	/**
	 * Row view holder kept in each row's tag by getView.
	 */
	class CacheObj {
		public Button delBut;
		public TextView title;
		public TextView desc;
		public ImageView newsPreImg;
		public View newstextsCT;
		public Button maininfoBut;
	}

	/**
	 * Empties the list without a redraw; the caller has to call notifyDataSetChanged.
	 */
	public void removeAllNews() {
		if (newsLis != null)
			newsLis.clear();
	}
}
