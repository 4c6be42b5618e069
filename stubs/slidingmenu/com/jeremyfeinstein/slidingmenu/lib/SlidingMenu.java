/*
 * Stand-in for the sliding-menu library (no registry serves it); written for this app, with only the
 * members the app calls. It holds two layers: the behind view (the menu) and, above it, the content.
 * toggle() slides the content to the right, by the width less the behind offset, to show the menu,
 * and back again. A horizontal swipe does the same: to the right to open (anywhere in
 * TOUCHMODE_FULLSCREEN, from the left edge in TOUCHMODE_MARGIN), to the left or a tap on the content
 * strip to close.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int DURATION = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mTouchSlop;
	private final int mMarginWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private boolean mShowing;
	private boolean mTracking;
	private float mDownX, mDownY;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	/** Inflates the content layout into the upper layer. */
	public void setContent(int layoutResID) {
		mAbove.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, mAbove);
	}

	/** Inflates the menu layout into the behind layer. */
	public void setMenu(int layoutResID) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, mBehind);
	}

	/** The part of the content left visible when the menu shows; the menu gets the rest. */
	public void setBehindOffsetRes(int resID) {
		mBehindOffset = (int) getContext().getResources().getDimension(resID);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
		mBehind.requestLayout();
	}

	/** How far the menu is faded when it starts to show (0 none, 1 fully). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void toggle() {
		mShowing = !mShowing;
		if (mShowing) {
			// The fade here only sets the menu layer's alpha, going from 1 - degree up to 1; the
			// sliding-menu library instead paints a black layer over the menu that weakens as the
			// menu opens.
			mBehind.setAlpha(1f - mFadeDegree);
			mBehind.setVisibility(VISIBLE);
		}
		AnimatorSet slide = new AnimatorSet();
		slide.playTogether(
				ObjectAnimator.ofFloat(mBehind, "alpha", mShowing ? 1f : 1f - mFadeDegree),
				ObjectAnimator.ofFloat(mAbove, "translationX", mShowing ? getWidth() - mBehindOffset : 0));
		slide.setDuration(DURATION);
		slide.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mShowing) {
					mBehind.setVisibility(INVISIBLE);
				}
			}
		});
		slide.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleSwipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleSwipe(ev);
		return true;
	}

	/** Returns true when the gesture belongs to the menu rather than to the views inside. */
	private boolean handleSwipe(MotionEvent ev) {
		boolean onAboveStrip = mShowing && mDownX >= mAbove.getTranslationX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTracking = true;
			return mShowing && mDownX >= mAbove.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (mTracking && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mTracking = false;
				// Once a swipe passes the slop, the whole toggle animation runs. The library
				// instead moves the content with the finger and settles it by where the finger is
				// let go.
				if (mShowing ? dx < 0
						: dx > 0 && (mTouchMode == TOUCHMODE_FULLSCREEN || mDownX <= mMarginWidth)) {
					toggle();
					return true;
				}
			}
			return false;
		case MotionEvent.ACTION_UP:
			if (mTracking && onAboveStrip) {
				mTracking = false;
				toggle();
				return true;
			}
			return false;
		default:
			return false;
		}
	}
}
