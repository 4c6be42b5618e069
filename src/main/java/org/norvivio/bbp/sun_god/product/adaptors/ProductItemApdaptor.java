/*
 * Fills a list with product rows, each showing a product's name and its middle-size image, and
 * opens that product's detail screen when the row is tapped. getView inflates a row only when no
 * view is handed back for reuse, and keeps the row's views in an ItemCache stored as its tag. On
 * every call it fetches the image asynchronously into the row's ImageView. The adapter keeps the
 * list passed to its constructor, so addNews and removeAllNews change that same list.
 */
package org.norvivio.bbp.sun_god.product.adaptors;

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
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.product.ui.ProductInfo;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.ViewUtil;

public class ProductItemApdaptor extends BaseAdapter {

	private List<ProductEntity> newsLis = new ArrayList<ProductEntity>();
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * product and cache are rewritten on each getView call and hold only the row currently being
	 * bound.
	 */
	ProductEntity product = null;
	public AsynImageLoader synloader = AsynImageLoader.getInstance();
	private ItemCache cache;
	public static final float A4RATE = 0.7071f;
	/**
	 * A single params object shared by every inflated image view; getView sets its height.
	 */
	private RelativeLayout.LayoutParams itemlayoutParam = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

	public ProductItemApdaptor(Context pContext, List<ProductEntity> pLists) {
		this.mContext = pContext;
		this.newsLis = pLists;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return newsLis == null ? 0 : newsLis.size();
	}

	@Override
	public ProductEntity getItem(int index) {
		return newsLis.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int indexParam, View v, ViewGroup vg) {
		product = getItem(indexParam);
		if (v == null) {
			cache = new ItemCache();
			v = mLayoutInflater.inflate(R.layout.ebpaitem, null);
			cache.titleText = (TextView) v.findViewById(R.id.videocolumntitle);
			cache.img = (ImageView) v.findViewById(R.id.videocolumnImg);
			int itemw = ViewUtil.avgCurrentScreen(2, 5, 5);
			// The width plus 10 is divided by A4RATE, and 40 is then subtracted; for a width of
			// 300 this gives (int)(310 / 0.7071) - 40 = 438 - 40 = 398.
			int itemh = (int) ((itemw + 10) / A4RATE) - 40;
			itemlayoutParam.height = itemh;
			cache.img.setLayoutParams(itemlayoutParam);
			// Records the position the row was first inflated for; it is not updated when the row
			// is reused.
			cache.tag = indexParam;
			v.setTag(cache);
		} else {
			cache = (ItemCache) v.getTag();
		}
		cache.titleText.setText(product.getName());
		// A recycled row shows the placeholder until its own image arrives. The callback sets the
		// bitmap only when it is non-null, so a failed load leaves the placeholder.
		cache.img.setImageResource(R.drawable.bignoimg);
		synloader.loadImageAsyn(cache.img, product.getMiddleImgPath(),
				new AsynImageLoader.ImageCallback() {

					@Override
					public void loadImage(String imgPath, Bitmap bm) {

					}

					@Override
					public void loadImage(ImageView imgv, String imgPath,
							Bitmap b) {
						if (b != null)
							imgv.setImageBitmap(b);
					}

					@Override
					public void loadImage(int imgIndex, String imgPath,
							Bitmap bm) {

					}
				}, true);
		// The listener is set again on each bind so that a reused row opens the product now at
		// indexParam.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View videoctv) {
				ProductInfo.showDetailActivity(videoctv.getContext(),
						getItem(indexParam));
			}
		});

		return v;
	}

	/**
	 * Appends without notifying the list view, unlike the list overload.
	 */
	public void addNews(ProductEntity news) {
		newsLis.add(news);
	}

	public void addNews(List<ProductEntity> newsLis) {
		if (newsLis != null) {
			this.newsLis.addAll(newsLis);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Clears without notifying the list view, and does nothing when the list is null.
	 */
	public void removeAllNews() {
		if (newsLis != null) {
			newsLis.clear();
		}
	}

	public List<ProductEntity> getNewsLis() {
		return newsLis;
	}

	// 内部类 优化listview增强用户体验
	private final class ItemCache {
		public TextView titleText;
		public ImageView img;
		public Object tag;

	}
}
