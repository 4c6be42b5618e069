/*
 * ListView paired with a PullHeader added as its first header row; the header handles touches, and
 * scroll events pass through this view to exterScrollLitener.
 */
package org.norvivio.bbp.sun_god.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import org.norvivio.bbp.sun_god.R;

/**
 * A ListView whose only header is the pull-down header (layout mlistview). Its scroll events go
 * to exterScrollLitener.
 */
public class PullRefNableListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnRefreshListener extends PullHeader.OnRefreshListener {
	}

	public AbsListView.OnScrollListener exterScrollLitener;
	private final PullHeader pull;

	public PullRefNableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pull = new PullHeader(context, R.layout.mlistview, R.id.head_arrowImageView,
				R.id.head_progressBar, R.id.head_tipsTextView, R.id.head_lastUpdatedTextView);
		// As a header row the pull view is adapter position 0, so item positions in click
		// callbacks are shifted by one; false makes the row unselectable.
		addHeaderView(pull.view, null, false);
		setOnTouchListener(pull);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		pull.listener = listener;
	}

	/**
	 * Owners call this when loading ends; until then the header stays in REFRESHING and ignores
	 * pulls.
	 */
	public void finishRefreshing() {
		pull.finish();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (exterScrollLitener != null) exterScrollLitener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (exterScrollLitener != null)
			exterScrollLitener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
