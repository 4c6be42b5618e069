/*
 * Web view that reports single taps to webviewClickListener while still handling every touch as a
 * normal WebView does.
 */
package org.norvivio.bbp.sun_god.ebpa.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * The page view of an ebook. A tap (not a scroll) calls webviewClickListener.
 */
public class EbookWebView extends WebView {
	/** The top bar laid over this view. */
	public View proview;
	public View.OnClickListener webviewClickListener;
	/**
	 * Field initializers run after super(context), so getContext() is already set here.
	 */
	private final GestureDetector tapDetector = new GestureDetector(getContext(),
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					if (webviewClickListener != null) webviewClickListener.onClick(EbookWebView.this);
					return false;
				}
			});

	public EbookWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector only observes: the event still goes to WebView, so scrolling and links keep
		// working, and a drag never ends in onSingleTapUp.
		tapDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
