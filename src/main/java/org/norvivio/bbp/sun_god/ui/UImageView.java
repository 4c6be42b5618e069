/*
 * ImageView whose touch handling can be switched off at run time through enableTouch.
 */
package org.norvivio.bbp.sun_god.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that ignores touches while enableTouch is false, so they reach the view under it.
 */
public class UImageView extends ImageView {
	public boolean enableTouch = true;

	public UImageView(Context context) {
		super(context);
	}

	public UImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the event unconsumed, so the parent can handle it.
		return enableTouch && super.onTouchEvent(event);
	}
}
