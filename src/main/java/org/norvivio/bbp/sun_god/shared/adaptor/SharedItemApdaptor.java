/*
 * Backs a list of shared entries. Each row shows an entry's title, its description rendered from
 * HTML, and a thumbnail loaded asynchronously, plus two buttons. Tapping the main area passes the
 * entry to the shared service method that matches its category code. Tapping delete asks for
 * confirmation, then deletes the entry, drops it from the backing list and refreshes the rows.
 * Both buttons carry the row position as a tag, so the handlers look the entry up again when
 * clicked.
 */
package org.norvivio.bbp.sun_god.shared.adaptor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.shared.model.SharedEntity;
import org.norvivio.bbp.sun_god.shared.service.ISharedService;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;

public class SharedItemApdaptor extends BaseAdapter {
	private Context mContext;
	private List<SharedEntity> newsLis = new ArrayList<SharedEntity>();
	private LayoutInflater mLayoutInflater;
	/**
	 * Reassigned on every getView call, so it only ever holds the image view of the row most
	 * recently bound.
	 */
	private ImageView newsPreImg;
	public AsynImageLoader synloader = AsynImageLoader.getInstance();
	private ISharedService sharedService;

	public SharedItemApdaptor(Context pContext, List<SharedEntity> pLists) {
		mContext = pContext;
		mLayoutInflater = LayoutInflater.from(mContext);
		// Keeps the caller's list object itself rather than a copy, so removals and additions made
		// here are visible to the caller, and the reverse.
		newsLis = pLists;
		sharedService = Regeditor.getInstance().getService(
				ISharedService.class);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return newsLis == null ? 0 : newsLis.size();
	}

	@Override
	public SharedEntity getItem(int index) {
		return newsLis.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int indexParam, View cover, ViewGroup parent) {
		View view = mLayoutInflater.inflate(R.layout.downloaditem, null);
		newsPreImg = (ImageView) view.findViewById(R.id.newspreimg);
		SharedEntity infoentity = getItem(indexParam);

		View textct = view.findViewById(R.id.maininfoBut);
		// The tag stores the position so the listener can recover which entry was tapped.
		textct.setTag(indexParam);
		textct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedEntity infv = getItem((Integer) v.getTag());
				// Entries with no category, or with a code other than 1 to 6, do nothing. The
				// codes match those set by the service's share methods: for example, 4 is set for
				// products and 3 for ebooks.
				if (infv.getCategory() != null) {
					if (infv.getCategory().equals("1")) {
						sharedService.playFavoriteVideo(infv);
					} else if (infv.getCategory().equals("4")) {
						sharedService.showFavoriteProduct(infv);
					} else if (infv.getCategory().equals("2")) {
						sharedService.showFavoriteImgs(infv);
					} else if (infv.getCategory().equals("5")) {
						sharedService.showFavoriteNews(infv);
					} else if (infv.getCategory().equals("6")) {
						sharedService.showFavoriteAlbum(infv);
					} else if (infv.getCategory().equals("3")) {
						sharedService.showFavoriteEbook(infv);
					}
				}
			}
		});

		((TextView) view.findViewById(R.id.newstitle))
				.setText(infoentity.getTitle());
		((TextView) view.findViewById(R.id.newsdesc)).setText(Html
				.fromHtml(infoentity.getDescription()));
		view.findViewById(R.id.delbut).setTag(indexParam);
		view.findViewById(R.id.delbut).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteShare((Integer) v.getTag());
			}
		});

		synloader.loadImageAsyn(newsPreImg, infoentity.getMediaPath(),
				new AsynImageLoader.ImageCallback() {
					@Override
					public void loadImage(String path, Bitmap pload) {
					}

					public void loadImage(ImageView imgv, String path,
							Bitmap pload) {
						// A null bitmap leaves the image view as it was inflated.
						if (pload != null)
							imgv.setImageBitmap(pload);
					}

					@Override
					public void loadImage(int imgIndex, String path, Bitmap pload) {
					}
				}, false);
		return view;
	}

	/**
	 * Deletion happens only when the positive button is pressed; the negative button closes the
	 * dialog and changes nothing.
	 */
	private void deleteShare(final int position) {
		final SharedEntity infoentity = getItem(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确认删除吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes through the entity itself, then drops the row at the position
						// captured when the dialog opened. notifyDataSetChanged rebinds the rows
						// so each tag again equals its position.
						infoentity.del();
						newsLis.remove(position);
						notifyDataSetChanged();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		builder.show();
	}

	/**
	 * Appends without notifying, so callers must call notifyDataSetChanged for the new row to
	 * appear.
	 */
	public void addNews(SharedEntity news) {
		newsLis.add(news);
	}

	public void addNews(List<SharedEntity> newsLis) {
		// A null argument is ignored; otherwise the entries are appended and the rows refreshed.
		if (newsLis != null) {
			this.newsLis.addAll(newsLis);
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears the list without notifying the list view.
	 */
	public void removeAllNews() {
		if (newsLis != null) {
			newsLis.clear();
		}
	}
}
