/*
 * Vertical container that puts a PullHeader first and hooks it to the touches of the list or grid
 * inflated as its content.
 */
package org.norvivio.bbp.sun_god.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.norvivio.bbp.sun_god.R;

/**
 * A vertical container for one ListView or GridView, with a pull-down header (layout
 * pull_to_refresh) above it. The refresh listener runs on the main thread.
 */
public class RefreshableView extends LinearLayout {
	public interface PullToRefreshListener extends PullHeader.OnRefreshListener {
	}

	private final PullHeader pull;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pull = new PullHeader(context, R.layout.pull_to_refresh, R.id.arrow, R.id.progress_bar,
				R.id.description, R.id.updated_at);
		// Index 0 keeps the header above the child inflated from XML, which therefore becomes
		// child 1.
		addView(pull.view, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child 1 must exist and be an AbsListView, because PullHeader casts it on every touch.
		getChildAt(1).setOnTouchListener(pull);
	}

	/** The id is not used: the last update time is kept by this view. */
	public void setOnRefreshListener(PullToRefreshListener listener, long id) {
		pull.listener = listener;
	}

	public void finishRefreshing() {
		pull.finish();
	}
}
