/*
 * Lists comments from CommentService a page at a time, using the paging state of
 * PullListViewActivity. loadData fetches on a worker thread, merges the page into mDataList on the
 * UI thread, then getCommentHand ends the load and sets the footer text. A long press on a comment
 * offers deletion, which calls the service on a worker thread and removes the row only after the
 * call returns.
 */
package org.norvivio.bbp.sun_god.activity.comment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.activity.PullListViewActivity;
import org.norvivio.bbp.sun_god.comment.module.CommentEntity;
import org.norvivio.bbp.sun_god.comment.service.CommentService;
import org.norvivio.bbp.sun_god.ui.PullRefNableListView;

public class CommentListActivity extends PullListViewActivity<CommentEntity>
{

	private CommentService mCommentService;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_comment_list);
		setTopBtuutonCanToBack();
		mCommentService = new CommentService();
		setTopTitle(R.string.comment_manager);
		mListView = (PullRefNableListView) findViewById(R.id.lvCommentList);
		mAdapter = new CommentAdapter();
		mListView.setAdapter(mAdapter);
		initListView();
		// false shows the loading footer for the first load instead of hiding it.
		startRefreshData(false);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// position 0 is the pull header; after the comments comes the footer
				if (mDataList != null && position > 0 && position <= mDataList.size())
				{
					final CommentEntity comment = mDataList.get(position - 1);
					if (comment != null)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext).setTitle("确定删除？");
						builder.setItems(new String[]
						{ "删除" }, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								final Handler deleteHandl = new Handler()
								{
									@Override
									public void handleMessage(
											android.os.Message msg)
									{
										super.handleMessage(msg);
										// Reached only when deleteComment returns without an
										// exception; on failure the row stays and no message is
										// shown.
										mDataList.remove(comment);
										mAdapter.notifyDataSetChanged();
									}
								};
								new Thread(new Runnable()
								{

									@Override
									public void run()
									{
										try
										{
											mCommentService
													.deleteComment(comment);
											deleteHandl.sendEmptyMessage(1);
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
								}).start();

							}
						});
						builder.show();
					}
				}
				// Returns false, so the long press is not reported as consumed.
				return false;
			}
		});
	}

	@Override
	protected void loadData()
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					// Set here too because startRefreshData reaches loadData without setting it.
					isLoadMore = true;
					// Once everything is loaded, no request is made and no handler message
					// follows.
					if (!isLoadedAll)
					{
						final List<CommentEntity> ms = mCommentService.getComments(
								page, pageSize);
						// The list the adapter shows changes on the UI thread only, and the list view
						// is told of it at once.
						runOnUiThread(new Runnable()
						{
						public void run()
						{
						// Page 0 replaces the list; e.g. with pageSize 12 a first page of 7
						// comments sets isLoadedAll.
						if (page == 0 && ms != null)
						{
							// 第一次加载
							if (ms != null && ms.size() < pageSize)
							{
								isLoadedAll = true;
							}
							mDataList = ms;
						}
						else
						{
							// Later pages are appended only when both lists exist; a null page
							// leaves the data unchanged but still reports success.
							if (mDataList != null && ms != null)
							{
								mDataList.addAll(ms);
								if (ms != null && ms.size() < pageSize)
								{
									isLoadedAll = true;
								}
							}
						}
						mAdapter.notifyDataSetChanged();
						getCommentHand.sendEmptyMessage(1);
						}
						});
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any exception from the service is reported as message 0.
					getCommentHand.sendEmptyMessage(0);

				}
			}
		}).start();
	}

	private Handler getCommentHand = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			isLoadMore = false;
			if (mListView != null)
			{
				mListView.finishRefreshing();
			}
			mAdapter.notifyDataSetChanged();
			// 1: 加载完毕, 2: 未获取到数据
			if (isLoadedAll)
				showFooter(1);
			if (msg.what == 0)
			{
				showFooter(2);
			}
			else if (msg.what == 1)
			{
				showFooter(1);
			}
			else
			{
				showFooter(2);
			}

		}
	};

	private final class CommentAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// With no data loaded yet the list shows no rows.
			return mDataList == null ? 0 : mDataList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mDataList == null ? null : mDataList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Views are reused through the tag, so the three lookups run only when a row is first
			// inflated.
			Cache cache = null;
			if (convertView == null)
			{
				cache = new Cache();
				convertView = getLayoutInflater().inflate(
						R.layout.item_comment_list, null, false);
				cache.tvComment = (TextView) convertView
						.findViewById(R.id.tvItemCommentContent);
				cache.tvSubject = (TextView) convertView
						.findViewById(R.id.tvItemCommentContentSubject);
				cache.tvTime = (TextView) convertView
						.findViewById(R.id.tvItemCommentContentTime);
				convertView.setTag(cache);
			}
			else
			{
				cache = (Cache) convertView.getTag();
			}
			TextView tvComment = cache.tvComment;
			TextView tvSubject = cache.tvSubject;
			TextView tvTime = cache.tvTime;

			// Adapter positions exclude the pull header, so they index mDataList directly.
			CommentEntity comment = mDataList.get(position);
			System.out.println(comment);
			if (comment != null)
			{
				tvComment.setText(comment.getEmotion());
				tvTime.setText(comment.getCreateDateStr());
				tvSubject.setText(comment.getTitle());
			}

			return convertView;
		}

		private final class Cache
		{
			public TextView tvComment;
			public TextView tvSubject;
			public TextView tvTime;
		}

	}
}
