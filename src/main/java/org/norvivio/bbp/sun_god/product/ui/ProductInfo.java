/*
 * Product listing view that shows products in a paged grid, filtered by a category picked from a
 * search list in the main activity. The constructor inflates the layout, hands the grid to the
 * base class's load-more support, adds the loading view at the bottom, and starts the first load.
 * findProducts queries ProductService on a Timer thread using paramEntity, page and pageSize, and
 * infoHandler adds the results to the grid on the main thread. The category list is fetched once
 * and cached in categoryLis. Picking a category clears the grid and reloads from page 0. Each load
 * is stamped with categoryPicks so that results from an older pick are dropped.
 */
package org.norvivio.bbp.sun_god.product.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.adaptors.BaseSearchItemAdaptor;
import org.norvivio.bbp.sun_god.adaptors.BaseUIBase;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.product.adaptors.ProductItemApdaptor;
import org.norvivio.bbp.sun_god.product.adaptors.ProdutSearchItemAdaptor;
import org.norvivio.bbp.sun_god.product.model.ProductCategoryEntity;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.product.service.IProductService;
import org.norvivio.bbp.sun_god.product.service.ProductService;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;

public class ProductInfo extends BaseUIBase<ProductCategoryEntity> {

	
    private RelativeLayout newLayout = null;
	private GridView viewList = null;
	private ListView searchListView = null;
	private ProgransShowUtil progressDialog = new ProgransShowUtil();
	private ProductItemApdaptor newsAdaptor = null;


	private BaseSearchItemAdaptor<ProductCategoryEntity> searchItemAdaptor = null;

	/**
	 * This is the filter passed to findProduct; only its category id is ever set, and only by
	 * searchItemClickListener.
	 */
	private ProductEntity paramEntity = new ProductEntity();

	private IProductService productService = new ProductService();

	
	private ProductCategoryEntity activeCategory;
	/** Counts category picks; a load started before the latest pick shows nothing. */
	private int categoryPicks = 0;

	@Override
	public RelativeLayout getView() {
		return newLayout;
	}

	@SuppressWarnings("unchecked")
	public ProductInfo(Context c) {
		super(c);
		paramEntity = new ProductEntity();
		if (newLayout == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(c);
			newLayout = (RelativeLayout) layoutInflater.inflate(
					R.layout.productinfo, null);
			viewList = (GridView) newLayout.findViewById(R.id.productListView);
			// The search list lives in the main activity's layout, not in this view, so
			// SunGodActivity.getInstance() must already be showing a layout with searchListView.
			searchListView = (ListView) SunGodActivity.getInstance()
					.findViewById(R.id.searchListView);
			((TextView) newLayout.findViewById(R.id.topModelName))
					.setText(SunGodActivity.getInstance().modelNames[2]);
			// listView has to be set before extendListViewWithLoadData so the base class works on
			// this grid; the loadingView it supplies is then pinned to the bottom at 60 pixels
			// high.
			this.listView = viewList;
			this.extendListViewWithLoadData();
			LayoutParams loadLay = new LayoutParams(LayoutParams.FILL_PARENT,
					60);
			loadLay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			newLayout.addView(loadingView, loadLay);
			bindData();
		}
	}

	/**
	 * The grid starts with an empty list and stays empty until the first infoHandler message
	 * arrives.
	 */
	private void bindData() {
		List<ProductEntity> lis = new ArrayList<ProductEntity>();

		newsAdaptor = new ProductItemApdaptor(newLayout.getContext(), lis);

		viewList.setAdapter(newsAdaptor);
		findProducts();
	}

	@Override
	protected void loadData() {
		super.loadData();
		findProducts();
	}

	@Override
	public void refreshData() {
		// This only rewinds paging; no fetch starts here.
		this.page = 0;
	}

	@Override
	public int getUICode() {
		return 0;
	}

	public void findProducts() {
		// Takes a snapshot of the pick count on the calling thread. For example, a load started at
		// count 2 whose user then picks again (count 3) arrives with arg1 2 and is ignored.
		final int picks = categoryPicks;
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				// page and pageSize are read when the timer task runs, not when it is scheduled.
				List<ProductEntity> tempLis = productService.findProduct(
						paramEntity, page, pageSize);
				Message msg = infoHandler.obtainMessage();
				msg.obj = tempLis;
				msg.arg1 = picks;
				infoHandler.sendMessage(msg);
			}
		}, 1);
	}

	private Handler infoHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(final Message msg) {
			List<ProductEntity> entityLis = (List<ProductEntity>) msg.obj;
			// The stale check comes before the progress and refresh indicators are stopped, so a
			// dropped result leaves them to the current load.
			if (msg.arg1 != categoryPicks)
				return;
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if (pullRefNableGridView != null) {
				pullRefNableGridView.finishRefreshing();
			}
			if (entityLis != null && !entityLis.isEmpty()) {
				// During a refresh the old items are cleared before the new page is added;
				// otherwise the page is appended. A null or empty result shows a toast and keeps
				// the existing items, and afterLoadData still receives it.
				if (refreshing) {
					newsAdaptor.removeAllNews();
				}
				newsAdaptor.addNews(entityLis);
			} else {
				Toast.makeText(newLayout.getContext(), "没有更多信息",
						Toast.LENGTH_SHORT).show();
			}
			afterLoadData(entityLis);
		}
	};

	public GridView getViewList() {
		return viewList;
	}

	@Override
	public void updateSearchView() {
		// The cached list is reused if present; otherwise the categories are fetched on a Timer
		// thread, and categoryLis is written on that thread before the handler reads it.
		if (categoryLis != null && !categoryLis.isEmpty()) {
			updateSearchView(categoryLis);
		} else {
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = categoryHandler.obtainMessage();
					categoryLis = productService.findCategory(null);
					msg.obj = categoryLis;
					categoryHandler.sendMessage(msg);

				}
			}, 1);
		}
	}

	private Handler scrollImgsHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(final Message msg) {
			List<ProductEntity> imgLis = (List<ProductEntity>) msg.obj;
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if (imgLis != null && !imgLis.isEmpty()) {
				List<MultNews> mnewlis = new ArrayList<MultNews>();
				for (ProductEntity product : imgLis) {
					MultNews mn = new MultNews();
					mn.setTitle(product.getName());
					mn.setId(product.getId());
					mn.setMediaPath(product.getMediaPath());
					mnewlis.add(mn);
				}

			} else {
				Toast.makeText(newLayout.getContext(), "没有更多信息",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private Handler categoryHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(final Message msg) {
			List<ProductCategoryEntity> categoryLis = (List<ProductCategoryEntity>) msg.obj;
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if (categoryLis != null && !categoryLis.isEmpty()) {
				updateSearchView(categoryLis);

			} else {
				Toast.makeText(newLayout.getContext(), "没有更多信息",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Every call creates a new adapter and attaches the click listener to it; a null or empty list
	 * changes nothing.
	 */
	public void updateSearchView(List<ProductCategoryEntity> categoryLis) {
		if (categoryLis != null && !categoryLis.isEmpty()) {
			searchItemAdaptor = new ProdutSearchItemAdaptor(
					newLayout.getContext(), categoryLis);
			searchListView.setAdapter(searchItemAdaptor);
			searchItemAdaptor.notifyDataSetChanged();
			searchItemAdaptor
					.setItemDoSearchListener(new searchItemClickListener());
		}
	}

	/**
	 * The activity is always started through SunGodActivity's instance; c only names the package
	 * for the intent's component, and the entity travels as the "paramentity" extra.
	 */
	public static void showDetailActivity(Context c,
			ProductEntity m) {
		Intent intent = new Intent();
		intent.setClass(c, ProductImgShowActivityV2.class);
		intent.putExtra("paramentity", m);
		SunGodActivity.getInstance().startActivity(intent);

	}

	public static void showDetailActivity(ProductEntity m) {
		showDetailActivity(SunGodActivity.getInstance(), m);
	}

	/**
	 * The clicked view's tag must be an Integer position in searchItemAdaptor. Picking a category
	 * clears the grid at once and reloads from page 0 with the new category id; a load still running
	 * for the previous category is dropped.
	 */
	class searchItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag must be a non-null Integer; any other tag throws when cast or unboxed.
			ProductCategoryEntity nc = searchItemAdaptor
					.getItem((Integer) v.getTag());
			activeCategory = nc;
			categoryPicks++;
		
			if (paramEntity == null) {
				paramEntity = new ProductEntity();
			}
			paramEntity.setCategoryId(nc.getId());
			// The grid is cleared at once, and because categoryPicks was already incremented, any
			// load still running for the previous category is discarded when it arrives.
			newsAdaptor.removeAllNews();
			newsAdaptor.notifyDataSetChanged();
			page = 0;
			findProducts();
		}
	}

}
