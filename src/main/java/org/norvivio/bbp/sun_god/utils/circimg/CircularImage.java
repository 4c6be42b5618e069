/*
 * Clips drawing to a circle centred in the view with a radius of half the shorter side, then lets
 * ImageView draw inside it.
 */
package org.norvivio.bbp.sun_god.utils.circimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn as the largest circle that fits its bounds.
 */
public class CircularImage extends ImageView {

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path circle = new Path();
		// For a 200x120 view the circle is centred at (100, 60) with radius 60, so the sides
		// beyond it are cut off.
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(circle);
		super.onDraw(canvas);
	}
}
