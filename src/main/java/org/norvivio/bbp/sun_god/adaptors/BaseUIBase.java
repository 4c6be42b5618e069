package org.norvivio.bbp.sun_god.adaptors;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.event.UEvent;
import org.norvivio.bbp.sun_god.ui.IUIBase;
import org.norvivio.bbp.sun_god.ui.PullRefNableGridView;
import org.norvivio.bbp.sun_god.ui.PullRefNableListView;
import org.norvivio.bbp.sun_god.ui.RefreshableView;
import org.norvivio.bbp.sun_god.utils.PageIterator;
import org.norvivio.bbp.sun_god.utils.PullToRefreshGridView;
import org.norvivio.bbp.sun_god.utils.ViewUtil;

/**
 * Base for paged list screens. page counts the pages loaded from 0, and the pager's last-page flag
 * decides whether the loading footer is shown.
 */
public abstract class BaseUIBase<T> implements IUIBase {
	protected int page = 0;
	protected int pageSize = 20;
	protected List<T> categoryLis;
	protected Context ucontext;
	ProgressBar loadingProgress = null;
	TextView lable = null;
	protected LinearLayout loadingView = null;
	protected PageIterator<?> pager;
	protected PullRefNableGridView pullRefNableGridView;
	protected PullRefNableListView pullRefNableListView;
	protected RefreshableView refreshableView;
	protected AbsListView listView;

	protected boolean isLoadMore = false;
	protected boolean refreshing = false;
	protected boolean isValid = false;
	protected boolean isFirstLoad = true;
	/**
	 * Static, so listeners registered through any instance are shared by all of them, and
	 * fireAllEvent notifies every one.
	 */
	private static List<UEvent> uevenListens = new ArrayList<UEvent>();

	public BaseUIBase(Context context) {
		ucontext = context;
		loadingView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.uloading, null);
		pager = new PageIterator<Object>(null, 0);
	}

	protected void regeditListener(UEvent ev) {
		// Removing before adding moves an already registered listener to the end, so it is
		// notified only once per fire.
		if (uevenListens.contains(ev)) {
			uevenListens.remove(ev);
		}
		uevenListens.add(ev);
	}

	public void fireAllEvent(Integer eventType, Object eventObj) {
		if (uevenListens == null || uevenListens.isEmpty()) {
			return;
		}
		for (UEvent ev : uevenListens) {
			ev.fireEvent(eventType, eventObj);
		}
	}

	@Override
	public void destroy() {

	}

	/**
	 * With a null list, afterLoadData marks the pager as the last page, so the check below then
	 * hides the footer.
	 */
	protected Handler loadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			afterLoadData(null);
			if (loadingView != null) {
				if (pager.isLastPage()) {
					loadingView.setVisibility(View.INVISIBLE);
				} else {
					loadingView.setVisibility(View.VISIBLE);
				}
			}
		}

	};

	@Override
	public boolean enableSearch() {
		return true;
	}

	@Override
	public void initView(Context context) {
		ucontext = context;

	}

	AbsListView.OnScrollListener onscrolllis = new AbsListView.OnScrollListener() {

		// Set when the last item comes into view, and consumed once scrolling goes idle.
		boolean isLastRow = false;

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, 10 + 10 == 20 means the last of 20 items is visible. totalItemCount > 0
			// keeps an empty list from starting a load.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& totalItemCount > 0) {
				isLastRow = true;
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when scrolling stops at the bottom and no load or refresh is running.
			// isLoadMore blocks repeat loads until afterLoadData clears it.
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !isLoadMore && !refreshing) {
				isLastRow = false;
				loadingView.setVisibility(View.VISIBLE);
				loadData();
				isLoadMore = true;
			}
		}
	};

	protected void extendListViewWithLoadData() {
		if (pullRefNableListView != null) {
			pullRefNableListView.exterScrollLitener = onscrolllis;
			pullRefNableListView
					.setonRefreshListener(new PullRefNableListView.OnRefreshListener() {

						public void onRefresh() {
							// A pull-refresh during a load-more is dropped, and the header is just
							// closed.
							if (isLoadMore) {
								pullRefNableListView.finishRefreshing();
							} else {
								startRefreshData();
							}
						}
					});
		}
		if (pullRefNableGridView != null) {
			pullRefNableGridView.exterScrollLitener = onscrolllis;
			pullRefNableGridView.setBackgroundColor(Color.WHITE);
			((ViewGroup)pullRefNableGridView.getParent()).addView(pullRefNableGridView.getHeader(),0);
			pullRefNableGridView.getHeader().setMinimumWidth(ViewUtil.getScreeWidth());
			pullRefNableGridView
					.setonRefreshListener(new PullRefNableGridView.OnRefreshListener() {

						@Override
						public void onRefresh() {
							startRefreshData();
						}
					});
		}
		if(refreshableView!=null){
			refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

				@Override
				public void onRefresh() {
					startRefreshData();

				}
			}, new Date().getTime());

		}
		if(listView!=null){
			listView.setOnScrollListener(onscrolllis);
			if(listView instanceof PullToRefreshGridView){
				((PullToRefreshGridView) listView).setonRefreshListener(new org.norvivio.bbp.sun_god.utils.PullToRefreshGridView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// startRefreshData touches views and paging state, so it runs on the UI
						// thread with onRefreshComplete, after the background step.
						new AsyncTask<Void, Void, Void>() {
				            @Override
				            protected Void doInBackground(Void... params) {
				                return null;
				            }
				            @Override
				            protected void onPostExecute(Void result) {
				            	startRefreshData();
				                ((PullToRefreshGridView) listView).onRefreshComplete();
				            }
				        }.execute();
					}
				});
			}
		}
	}

	/**
	 * refreshing is set first so the scroll listener won't start a load-more meanwhile. Exceptions
	 * are printed, not rethrown.
	 */
	private void startRefreshData() {
		try {
			refreshing = true;
			page = 0;
			refreshData();
			loadData();
			if (loadingView != null) {
				loadingView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void loadData(){
		loadDataHandler.sendMessage(new Message());
	}

	/**
	 * Hook for subclasses to reset their data before reloading from page 0.
	 */
	protected void refreshData() {

	}

	/**
	 * Non-empty data clears the last-page flag and advances page: page 0 with 20 items becomes
	 * page 1. Null or empty data marks the last page.
	 */
	protected void afterLoadData(List<?> dataLis) {
		isLoadMore = false;
		refreshing = false;

		if (pullRefNableGridView != null) {
			pullRefNableGridView.finishRefreshing();
		}
		if (pullRefNableListView != null) {
			pullRefNableListView.finishRefreshing();
		}
		if (null == dataLis || dataLis.isEmpty()) {
			pager.setLastPage(true);
		} else {
			pager.setLastPage(false);
			page++;
		}

		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
	}
}
