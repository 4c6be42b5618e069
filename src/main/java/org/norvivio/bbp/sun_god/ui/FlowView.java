/*
 * Wrapping row layout: one routine, flow, walks the children left to right both to find the height
 * while measuring and to place them during layout.
 */
package org.norvivio.bbp.sun_god.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line when the next one does not fit.
 */
public class FlowView extends ViewGroup {

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children get the parent's own specs, so each may be as wide as the whole view.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l, true);
	}

	/** Returns the height the lines take; places the children when place is true. */
	private int flow(int width, boolean place) {
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// x > 0 puts a child wider than the view alone on its line at x = 0 instead of
			// wrapping again. Example, width 100 with children 60x20, 50x30, 30x10: the second
			// wraps to y = 20, the third fits beside it at x = 50, and the height is 50.
			if (x > 0 && x + w > width) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			if (place) child.layout(x, y, x + w, y + h);
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
		return y + lineHeight;
	}
}
