/*
 * Pull-to-refresh state machine shared by the list, grid and container views: DONE, PULL while
 * dragged less than the header's height, RELEASE beyond it, and REFRESHING until the owner calls
 * finish(). setState redraws arrow, spinner, tips and time and resets the header's top padding.
 */
package org.norvivio.bbp.sun_god.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.norvivio.bbp.sun_god.R;

/**
 * The pull-down header of the pull-to-refresh views. As the touch listener of a list it follows a
 * downward drag that starts at the list's top; released past the header's own height it shows
 * "refreshing" and calls the listener. The header is hidden by a negative top padding.
 */
public class PullHeader implements View.OnTouchListener {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	final View view;
	private final View arrow, progress;
	private final TextView tips, updated;
	private final int height;
	private int state = DONE;
	private float startY = -1;
	private long lastUpdated = -1;
	OnRefreshListener listener;

	PullHeader(Context context, int layout, int arrowId, int progressId, int tipsId, int updatedId) {
		view = LayoutInflater.from(context).inflate(layout, null);
		arrow = view.findViewById(arrowId);
		progress = view.findViewById(progressId);
		tips = (TextView) view.findViewById(tipsId);
		updated = (TextView) view.findViewById(updatedId);
		// Measuring with 0 (unspecified) specs gives the header its natural height, which sets
		// both the hiding padding and the release threshold.
		view.measure(0, 0);
		height = view.getMeasuredHeight();
		setState(DONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		AbsListView list = (AbsListView) v;
		// At the top means the first item is showing and not scrolled above the edge; an empty
		// list counts as at the top.
		boolean top = list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
		// Raw coordinates, because a header above the list moves the list while it grows.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = top ? ev.getRawY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) break;
			// A drag that began mid-list starts counting once the list reaches its top; leaving
			// the top while idle drops the start point.
			if (state == DONE && (startY < 0 || !top)) startY = top ? ev.getRawY() : -1;
			if (startY < 0) break;
			// Half the finger travel: with a header 80 px high, a 100 px drag gives 50 (PULL,
			// padding -30) and a 200 px drag gives 100 (RELEASE, padding 20).
			int dist = (int) (ev.getRawY() - startY) / 2;
			setState(dist <= 0 ? DONE : dist < height ? PULL : RELEASE);
			// Runs after setState, which has just reset the padding to -height, so the header
			// follows the finger.
			if (dist > 0) view.setPadding(0, dist - height, 0, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE) {
				setState(REFRESHING);
				// With no listener the header still stays in REFRESHING until finish() is called.
				if (listener != null) listener.onRefresh();
			} else if (state == PULL) {
				setState(DONE);
			}
			break;
		}
		// Returning false lets the list still handle the touch and scroll.
		return false;
	}

	void finish() {
		lastUpdated = System.currentTimeMillis();
		setState(DONE);
	}

	private void setState(int s) {
		state = s;
		arrow.setVisibility(s == REFRESHING ? View.GONE : View.VISIBLE);
		arrow.setRotation(s == RELEASE ? 180 : 0);
		progress.setVisibility(s == REFRESHING ? View.VISIBLE : View.GONE);
		tips.setText(s == RELEASE ? R.string.release_to_refresh
				: s == REFRESHING ? R.string.refreshing : R.string.pull_to_refresh);
		Context c = view.getContext();
		long passed = System.currentTimeMillis() - lastUpdated;
		// lastUpdated of -1 means never refreshed; a negative gap means the clock is behind the
		// stored time; under 60000 ms shows "just now", otherwise the time as MM-dd kk:mm.
		updated.setText(lastUpdated < 0 ? c.getString(R.string.not_updated_yet)
				: passed < 0 ? c.getString(R.string.time_error)
				: passed < 60000 ? c.getString(R.string.updated_just_now)
				: c.getString(R.string.updated_at, DateFormat.format("MM-dd kk:mm", lastUpdated)));
		view.setPadding(0, s == REFRESHING ? 0 : -height, 0, 0);
	}
}
