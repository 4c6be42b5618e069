/*
 * Pages through a list of album pictures, one zoomable PhotoView per page. instantiateItem shows a
 * page's picture from its local file when one is set, and otherwise starts an asynchronous load
 * keyed by the page position. imgMap holds the view of each live page so the load callback can
 * find it, and destroyItem drops that entry. setImgs swaps the list and refreshes the pager.
 */
package org.norvivio.bbp.sun_god.product.adaptors;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumImgsEntity;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.PicUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

import uk.co.senab.photoview.PhotoView;

public class ImageAdaptor extends PagerAdapter {

	/**
	 * Read by getCount and instantiateItem; assigning it directly skips the refresh that setImgs
	 * performs.
	 */
	public List<PictureAlbumImgsEntity> imgs = null;
	public AsynImageLoader synloader = AsynImageLoader.getInstance();

	/**
	 * Copied into each page's attacher when the page is created, so a listener set later reaches
	 * only pages created afterwards.
	 */
	public View.OnClickListener onClickListener;

	Map<Integer, PhotoView> imgMap = new HashMap<Integer, PhotoView>();

	@Override
	public int getCount() {
		return imgs == null ? 0 : imgs.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		if (imgMap.containsKey(position)) {
			imgMap.remove(position);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final PhotoView photoView = new PhotoView(container.getContext());
		photoView.startAnimLoading(R.anim.imgload_anim);
		imgMap.put(position, photoView);
		container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		photoView.getmAttacher().onclickListener = onClickListener;

		// A valid local path is decoded on the calling thread and the loading animation stops at
		// once; otherwise the picture arrives by position through the callback below.
		if (StringUtil.isValid(imgs.get(position).localPath)) {
			photoView.stopAnimLoading();
			photoView.setImageBitmap(PicUtil.getImgFromFile(imgs.get(position).localPath));
		} else {
			synloader.loadImageAsyn(position, imgs.get(position).getMediaPath(),
					new AsynImageLoader.ImageCallback() {

						@Override
						public void loadImage(String imgPath, Bitmap bm) {

						}

						@Override
						public void loadImage(ImageView imgv, String imgPath,
								Bitmap b) {

						}

						@Override
						public void loadImage(int imgIndex, String imgPath,
								Bitmap b) {
							// A page destroyed before its load finishes is no longer in imgMap, so
							// its bitmap is then ignored.
							if (imgMap.containsKey(imgIndex)) {
								PhotoView pv = imgMap.get(imgIndex);
								try {

									pv.getmAttacher().getImageView();
								} catch (Exception e) {
									pv = null;
								}
								// With no usable view the bitmap is recycled, and a recycled or
								// missing bitmap is replaced by the bignoimg placeholder before it
								// is shown.
								if (pv == null
										|| pv.getmAttacher().getImageView() == null) {
									b.recycle();
									b = null;
								}
								if (b == null || b.isRecycled())
									b = PicUtil.getImgFromResource(R.drawable.bignoimg);
								if (pv != null) {
									pv.stopAnimLoading();
									pv.setImageBitmap(b);
								}

							}

						}
					}, false);
		}

		return photoView;
	}

	public void setImgs(List<PictureAlbumImgsEntity> imgs) {
		this.imgs = imgs;
		this.notifyDataSetChanged();
	}

	class ViewCahcer {
		ImageView imgview;

	}

}
