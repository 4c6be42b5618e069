/*
 * Shows a pull-to-refresh list of meetings that MettingService returns page by page. onCreate
 * attaches the inner adapter to the list view and starts the first refresh. loadData overrides the
 * base-class hook: it fetches on a worker thread, merges the rows into mDataList on the UI thread,
 * then messages getMettingHand, which stops the refresh animation and picks the footer. The
 * adapter, loadData and the handler all share mDataList, page, pageSize, isLoadMore and
 * isLoadedAll from the base class.
 */
package org.norvivio.bbp.sun_god.activity.metting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.activity.PullListViewActivity;
import org.norvivio.bbp.sun_god.metting.model.MettingEntity;
import org.norvivio.bbp.sun_god.metting.service.MettingService;
import org.norvivio.bbp.sun_god.ui.PullRefNableListView;

public class MettingListActivity extends PullListViewActivity<MettingEntity> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_metting_list);
		setTopBtuutonCanToBack();
		setTopTitle(R.string.mettingList);
		mListView = (PullRefNableListView) findViewById(R.id.lvMettingList);
		mAdapter = new MettingAdapter();
		mListView.setAdapter(mAdapter);
		this.initListView();
		this.startRefreshData(false);

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage runs there and may touch the views.
	 */
	private Handler getMettingHand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isLoadMore = false;
			if (mListView != null)
				mListView.finishRefreshing();
			mAdapter.notifyDataSetChanged();

			if (isLoadedAll) {
				showFooter(1);
			}

			// Message 1 marks a finished load and message 0 a load that threw. This call comes
			// after the isLoadedAll check above, so it decides which footer is left showing.
			if (msg.what == 0) {
				showFooter(2);
			} else if (msg.what == 1) {
				showFooter(1);
			} else {
				showFooter(2);
			}

		}
	};

	@Override
	protected void loadData() {
		// The service call runs off the UI thread; results come back on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The handler clears this flag once a message arrives.
					isLoadMore = true;

					// When everything is already loaded, nothing is fetched and no message is
					// sent, so isLoadMore stays true and the handler does not run.
					if (!isLoadedAll) {
						MettingService mettingService = new MettingService();
						final List<MettingEntity> list = mettingService
								.getMettings(page, pageSize);

						// Page 0 replaces the list and later pages append to it. A page shorter
						// than pageSize ends paging: with pageSize 10, a reply of 7 sets
						// isLoadedAll. A null reply changes nothing, but message 1 is still sent.
						// The list the adapter shows changes on the UI thread only, and the list view
						// is told of it at once.
						runOnUiThread(new Runnable() {
						public void run() {
						if (page == 0 && list != null) {
							if (list != null && list.size() < pageSize) {
								isLoadedAll = true;
							}
							mDataList = list;
						} else if (mDataList != null && list != null) {
							mDataList.addAll(list);
							if (list != null && list.size() < pageSize) {
								isLoadedAll = true;
							}
						}
						mAdapter.notifyDataSetChanged();

						getMettingHand.sendEmptyMessage(1);
						}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failure in creating the service or in getMettings still reaches the
					// handler, so the refresh animation ends.
					getMettingHand.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	private final class MettingAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// A list that is still null shows as empty instead of throwing.
			return mDataList == null ? 0 : mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList == null ? null : mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Cache cache;
			// Rows are recycled. The Cache in the view tag keeps the two text views, so
			// findViewById runs once per inflated row, not on every bind.
			if (convertView == null) {
				cache = new Cache();
				convertView = getLayoutInflater().inflate(
						R.layout.item_metting_list, null, false);
				cache.tvTitle = (TextView) convertView
						.findViewById(R.id.tvItemMettingTitle);
				cache.tvDate = (TextView) convertView
						.findViewById(R.id.tvItemMettingDate);
				convertView.setTag(cache);
			} else {
				cache = (Cache) convertView.getTag();
			}

			TextView tvTitle = cache.tvTitle;
			TextView tvDate = cache.tvDate;

			// The list view asks only for positions below getCount, so mDataList is non-null here.
			MettingEntity m = mDataList.get(position);
			tvTitle.setText(m.getTitle());
			tvDate.setText(m.getStartDateStr());
			return convertView;
		}

		private final class Cache {
			public TextView tvTitle;
			public TextView tvDate;

		}
	}
}
