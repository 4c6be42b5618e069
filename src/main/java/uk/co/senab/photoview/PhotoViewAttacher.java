/*
 * Keeps three matrices: mBaseMatrix fits the drawable centred in the padded view, mSuppMatrix
 * holds the user's zoom and pan, and their product mDrawMatrix goes to the ImageView. Touch events
 * feed a ScaleGestureDetector and a GestureDetector, whose callbacks change mSuppMatrix and then
 * call applyMatrix. applyMatrix shifts the image so that it leaves no gaps. update must run
 * whenever the drawable or view size changes, and it resets the user's zoom.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * 给ImageView加上缩放：图片先按比例居中适配控件（基础矩阵），再叠加用户的缩放和拖动（附加矩阵）。
 * 双指缩放、双击在原始大小和放大之间切换、放大后可拖动；单击调用onclickListener。
 * 放大后拖动时不让父控件（ViewPager）拦截触摸，拖到图片边缘时再交给父控件翻页。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/**
	 * Both scale constants are multiples of the fitted size held in mSuppMatrix, not of the
	 * image's pixel size; the user zoom stays between 1 and MAX_SCALE.
	 */
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** 单击图片时调用，参数为图片控件 */
	public View.OnClickListener onclickListener;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private boolean mZoomable = true;
	/** 最近一次边界修正时图片是否已贴住左边或右边 */
	private boolean mAtLeftEdge = true, mAtRightEdge = true;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// The attacher takes over the view's touch listener, replacing any set before.
		imageView.setOnTouchListener(this);
		// setImageMatrix affects drawing only in MATRIX scale type.
		imageView.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Example: at scale 2.5 a factor of 1.5 would give 3.75, so it becomes 3 /
						// 2.5 = 1.2 and lands exactly on MAX_SCALE; zooming out below 1 is pinned
						// to 1 the same way.
						if (scale * factor < 1f) {
							factor = 1f / scale;
						} else if (scale * factor > MAX_SCALE) {
							factor = MAX_SCALE / scale;
						}
						// Scaling about the focus keeps the point between the fingers fixed on
						// screen.
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (onclickListener != null) {
							onclickListener.onClick(mImageView);
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (mZoomable) {
							// Below 2 the zoom goes to 2, otherwise back to 1: at scale 1 the
							// factor is 2, at scale 3 it is 1/3.
							float factor = (getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f) / getScale();
							mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
							applyMatrix();
						}
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// Panning pauses during a pinch so the two gestures do not both move the
						// matrix.
						if (mZoomable && !mScaleDetector.isInProgress()) {
							// dx and dy are distances scrolled, opposite in sign to the finger's
							// movement, hence the negation.
							mSuppMatrix.postTranslate(-dx, -dy);
							applyMatrix();
							// 已拖到边缘，横向继续拖动交给父控件（翻页）
							if (Math.abs(dx) > Math.abs(dy) && (dx < 0 ? mAtLeftEdge : mAtRightEdge)) {
								disallowParentIntercept(false);
							}
						}
						return true;
					}
				});
	}

	public ImageView getImageView() {
		return mImageView;
	}

	void setZoomable(boolean zoomable) {
		mZoomable = zoomable;
		// update resets the zoom, so toggling zoom always returns the image to its fitted size.
		update();
	}

	/**
	 * 图片或控件尺寸改变后重新计算基础矩阵，并还原用户缩放
	 */
	void update() {
		Drawable d = mImageView.getDrawable();
		// Sizes exclude padding, matching the area the base matrix fits into.
		int vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		// With no drawable, no layout yet, or no intrinsic size (a color drawable reports -1), the
		// base matrix stays identity.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// Example: a 1000x500 image in a 400x400 view scales by 0.4 to 400x200 and sits 100 px
			// down.
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mZoomable) {
			// While zoomable, the scale detector sees every event before the gesture detector.
			mScaleDetector.onTouchEvent(ev);
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_POINTER_DOWN
					|| (action == MotionEvent.ACTION_DOWN && getScale() > 1f)) {
				disallowParentIntercept(true);
			}
		}
		mGestureDetector.onTouchEvent(ev);
		// Returning true consumes the event, so this view keeps receiving the rest of the gesture.
		return true;
	}

	private void disallowParentIntercept(boolean disallow) {
		ViewParent parent = mImageView.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// Only the x scale is read, because both axes are always scaled by the same factor here.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 修正位置（比控件小则居中，比控件大则不留空边）后设置到控件上
	 */
	private void applyMatrix() {
		// Mapping the drawable's bounds through base times supplementary gives the image's
		// on-screen rectangle before correction.
		Drawable d = mImageView.getDrawable();
		if (d != null) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(mRect);
			int vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
			int vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
			float dx = fit(mRect.left, mRect.right, vw);
			float dy = fit(mRect.top, mRect.bottom, vh);
			// The correction goes into mSuppMatrix, so later gestures start from the corrected
			// position.
			mSuppMatrix.postTranslate(dx, dy);
			// A 1 px tolerance absorbs float rounding, so an image flush with an edge still counts
			// as there; an image narrower than the view is centred and counts as at both edges.
			mAtLeftEdge = mRect.left + dx >= -1f;
			mAtRightEdge = mRect.right + dx <= vw + 1f;
		}
		// While the loading animation shows in CENTER mode, the matrix is computed but not
		// applied.
		if (mImageView.getScaleType() == ScaleType.MATRIX) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			mImageView.setImageMatrix(mDrawMatrix);
		}
	}

	/** 一个方向上需要的平移量 */
	private static float fit(float start, float end, int size) {
		// Smaller than the view: centre it, e.g. span 50..250 in 400 gives 100 - 50 = 50, moving
		// it to 100..300.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		// Larger than the view with a gap at the start: e.g. span 20..620 in 400 gives -20.
		if (start > 0) {
			return -start;
		}
		// Gap at the end: e.g. span -200..300 in 400 gives 100.
		if (end < size) {
			return size - end;
		}
		// The image already covers the view on this axis, so no shift.
		return 0;
	}
}
