/*
 * Supplies the rows of a favorites list. Each row is inflated anew from the downloaditem layout
 * and shows the entry's title, its description parsed as HTML, and a thumbnail fetched by the
 * shared AsynImageLoader. Tapping a row's main area passes the entry to the favorites service from
 * Regeditor, chosen by its category. The delete button asks for confirmation before deleting the
 * entry, dropping it from the list and refreshing the rows. The list given to the constructor is
 * kept by reference, so adds and removals here also change the caller's list.
 */
package org.norvivio.bbp.sun_god.favorites.adaptor;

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
import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.favorites.service.IFavoriteService;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;

public class FavoriteItemApdaptor extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<FavoriteEntity> newsLis = new ArrayList<FavoriteEntity>();
	private ImageView newsPreImg;
	public AsynImageLoader synloader = AsynImageLoader.getInstance();
	private IFavoriteService favoriteService;

	public FavoriteItemApdaptor(Context pContext, List<FavoriteEntity> pLists) {
		this.mContext = pContext;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.newsLis = pLists;
		this.favoriteService = Regeditor.getInstance()
				.getService(IFavoriteService.class);
	}

	@Override
	 public int getCount() {
	
	// A null list counts as empty, so the list view shows no rows.
	return newsLis == null ? 0 : newsLis.size();
	 }
	
	 @Override
	 public FavoriteEntity getItem(int position) {
	 return newsLis.get(position);
	 }
	
	 @Override
	 public long getItemId(int position) {
	 return position;
	 }
	
	 @Override
	 public View getView(int indexParam, View convertView, ViewGroup parent) {
		View view = this.mLayoutInflater.inflate(R.layout.downloaditem, null);

		newsPreImg = (ImageView) view.findViewById(R.id.newspreimg);

		final FavoriteEntity infoentity = getItem(indexParam);

		View textct = view.findViewById(R.id.maininfoBut);
		// The row index is stored in the tag and read back on click, so the handler looks the
		// entry up by position at click time.
		textct.setTag(indexParam);
		textct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FavoriteEntity infv = getItem((Integer) v.getTag());
				// A null category does nothing; otherwise the category is compared with every
				// constant, and each match triggers its own service call.
				if (infv.getCategory() != null) {
					if (infv.getCategory().equals(IFavoriteDao.VIDEO)) {
						favoriteService.playFavoriteVideo(infv);
					}

					if (infv.getCategory().equals(IFavoriteDao.PRODUCT)) {
						favoriteService.showFavoriteProduct(infv);
					}

					if (infv.getCategory().equals(IFavoriteDao.IMGS)) {
						favoriteService.showFavoriteImgs(infv);
					}

					if (infv.getCategory().equals(IFavoriteDao.NEWS)) {
						favoriteService.showFavoriteNews(infv);
					}

					if (infv.getCategory().equals(IFavoriteDao.ALBUM)) {
						favoriteService.showFavoriteAlbum(infv);

					}

					if (infv.getCategory().equals(IFavoriteDao.BOOKS)) {
						favoriteService.showFavoriteEbook(infv);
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

			@Override
			public void onClick(View v) {

				deleteFavorite((Integer) v.getTag());
			}
		});
		// Only the ImageView form of the callback acts, and it sets the bitmap only when one was
		// loaded, so a failed load leaves the view's current image.
		synloader.loadImageAsyn(newsPreImg, infoentity.getMediaPath(),
				new AsynImageLoader.ImageCallback() {

					@Override
					public void loadImage(String imgUrl, Bitmap image) {
					}

					@Override
					public void loadImage(ImageView imgv, String originUrl,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							imgv.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void loadImage(int imgIndex, String imgUrl,
							Bitmap image) {
					}
				}, false);
		return view;
	}
	
	
	/**
	 * The entity is fetched when the dialog opens; on confirm it is deleted, the item at the same
	 * position is removed from the list, and the rows are redrawn. The negative button only closes
	 * the dialog.
	 */
	private void deleteFavorite(final int position) {
		final FavoriteEntity infoentity = getItem(position);
		new AlertDialog.Builder(mContext)
		.setTitle("确认删除吗？")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {// 为确认按钮添加事件,删除该收藏
			public void onClick(DialogInterface dialog,
					int which) {
				infoentity.del();
				newsLis.remove(position);
				notifyDataSetChanged();

			}
		}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).show();
		
		
	}

	/**
	 * Unlike the list overload, this does not call notifyDataSetChanged, so callers must refresh
	 * the view themselves.
	 */
	public void addNews(FavoriteEntity news) {
		this.newsLis.add(news);
	}

	/**
	 * A null list is ignored and triggers no refresh.
	 */
	public void addNews(List<FavoriteEntity> newsLis) {
		if (newsLis != null) {
			this.newsLis.addAll(newsLis);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Also leaves the refresh to the caller, since notifyDataSetChanged is not called here.
	 */
	public void removeAllNews() {
		if (this.newsLis != null) {
			this.newsLis.clear();
		}
	}

}
