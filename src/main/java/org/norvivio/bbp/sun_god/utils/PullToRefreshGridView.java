/*
 * Maps onRefreshComplete to finishRefreshing and gives the listener type its own name in this
 * package. On attach, the view inserts its pull header into its parent.
 */
package org.norvivio.bbp.sun_god.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import org.norvivio.bbp.sun_god.ui.PullRefNableGridView;

/**
 * The pull-to-refresh grid under the names that BaseUIBase uses for a plain listView. It puts its
 * header into its own parent, just above itself, so that parent should be a vertical LinearLayout.
 */
public class PullToRefreshGridView extends PullRefNableGridView {
	public interface OnRefreshListener extends PullRefNableGridView.OnRefreshListener {
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onRefreshComplete() {
		finishRefreshing();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posted, because the parent is still attaching its children.
		if (getHeader().getParent() == null) post(new Runnable() {
			public void run() {
				ViewGroup parent = (ViewGroup) getParent();
				// indexOfChild is the grid's own position, so adding there puts the header just
				// before the grid and moves the grid down one slot.
				parent.addView(getHeader(), parent.indexOfChild(PullToRefreshGridView.this));
			}
		});
	}
}
