/*
 * GridView paired with a PullHeader: the header is the grid's touch listener, while the grid keeps
 * the scroll listener slot and passes scroll events on to exterScrollLitener.
 */
package org.norvivio.bbp.sun_god.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import org.norvivio.bbp.sun_god.R;

/**
 * A GridView with a pull-down header (layout mlistview). A grid holds no header rows, so the
 * owner places getHeader() above the grid in the grid's parent. Scroll events go to
 * exterScrollLitener.
 */
public class PullRefNableGridView extends GridView implements AbsListView.OnScrollListener {
	public interface OnRefreshListener extends PullHeader.OnRefreshListener {
	}

	public AbsListView.OnScrollListener exterScrollLitener;
	private final PullHeader pull;

	public PullRefNableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pull = new PullHeader(context, R.layout.mlistview, R.id.head_arrowImageView,
				R.id.head_progressBar, R.id.head_tipsTextView, R.id.head_lastUpdatedTextView);
		// The header only reacts to touches here; since it is not inside the grid, the owner must
		// add getHeader() to the layout or nothing shows.
		setOnTouchListener(pull);
		// This view takes the scroll listener slot itself, so others must use exterScrollLitener
		// instead of setOnScrollListener.
		setOnScrollListener(this);
	}

	public View getHeader() {
		return pull.view;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		pull.listener = listener;
	}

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
