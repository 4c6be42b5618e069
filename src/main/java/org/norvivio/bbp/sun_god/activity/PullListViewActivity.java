/*
 * Base activity for paged lists on a PullRefNableListView: subclasses set mListView and mAdapter,
 * call initListView, and override loadData. page, pageSize, isLoadedAll and isLoadMore hold the
 * paging state. Scrolling to the last row increments page and calls loadData, and a pull resets to
 * page 0 unless a page load is running. Subclasses must clear isLoadMore and set isLoadedAll when
 * their load ends, or no further page is requested.
 */
package org.norvivio.bbp.sun_god.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.ui.PullRefNableListView;

/**
 * 上拉加载的activity
 * 
 * @param <T>
 */
public class PullListViewActivity<T> extends BaseActivity
{
	protected PullRefNableListView mListView;
	protected LinearLayout loadingView;
	protected BaseAdapter mAdapter;
	/**
	 * Set once a page returns fewer than pageSize rows; blocks further scroll loads until
	 * startRefreshData clears it.
	 */
	protected boolean isLoadedAll;
	/**
	 * page is zero-based and is reset to 0 by startRefreshData.
	 */
	protected int page, pageSize = 12;
	protected List<T> mDataList;
	/**
	 * Guards against starting a second load while one is running.
	 */
	protected boolean isLoadMore;
	private final int STATE_FOOTER_LOADING = 0;
	private final int STATE_FOOTER_LOADED = 1;
	private final int STATE_FOOTER_FAILER = 2;
	private final int STATE_FOOTER_REFRESH = 3;

	/**
	 * State 3 hides the footer; the other states show it, and an unknown state leaves the previous
	 * text in place.
	 */
	protected void showFooter(int state)
	{
		if (loadingView != null)
		{
			loadingView.setVisibility(View.VISIBLE);
			View progressBar = loadingView.findViewById(R.id.progressBar1);
			TextView tv = (TextView) loadingView.findViewById(R.id.textView1);
			switch (state)
			{
			case STATE_FOOTER_LOADING:
			{
				progressBar.setVisibility(View.VISIBLE);
				tv.setText("加载中...");
				break;
			}
			case STATE_FOOTER_LOADED:
			{
				progressBar.setVisibility(View.GONE);
				tv.setText("加载完毕");
				break;
			}
			case STATE_FOOTER_FAILER:
			{
				progressBar.setVisibility(View.GONE);
				tv.setText("未获取到数据");
				break;
			}
			case STATE_FOOTER_REFRESH:
			{
				loadingView.setVisibility(View.GONE);
				break;
			}
			}

		}
	}

	/**
	 * Must run after mListView is set; with a null list it only inflates the footer.
	 */
	protected void initListView()
	{
		loadingView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.uloading, null);
		if (mListView != null)
		{
			mListView.addFooterView(loadingView);
			mListView.exterScrollLitener = new AbsListView.OnScrollListener()
			{

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount)
				{
					if (mDataList != null)
					{
						System.out.println(visibleItemCount + "    total:"
								+ totalItemCount + "   size:" + mDataList.size());
						// Fires when the last row is on screen, e.g. firstVisibleItem 5 plus 9
						// visible rows reaches a totalItemCount of 14, counting the footer.
						if (visibleItemCount > 0
								&& firstVisibleItem + visibleItemCount >= totalItemCount
								&& !isLoadedAll && !isLoadMore)
						{
							isLoadMore = true;
							page++;
							loadData();
						}
					}
				}
			};
			mListView.setonRefreshListener(new PullRefNableListView.OnRefreshListener()
			{
				@Override
				public void onRefresh()
				{
					System.out.println(" onRefresh " + isLoadMore);
					// During a page load a pull only closes the header, so two loads never
					// overlap.
					if (isLoadMore)
						mListView.finishRefreshing();
					else
						startRefreshData(true);
				}
			});

		}
	}

	/***
	 * 加载数据
	 */
	protected void loadData()
	{

	}

	/**
	 * 从第一页重新加载数据
	 */
	protected void startRefreshData(boolean isRefresh)
	{
		page = 0;
		isLoadedAll = false;
		if(isRefresh)
		{
			showFooter(STATE_FOOTER_REFRESH);
		}else{
			showFooter(STATE_FOOTER_LOADING);
		}
		
		loadData();
	}
}
