/*
 * An ImageView driven by a PhotoViewAttacher made in the constructor. Each new drawable or size
 * change makes the attacher recompute its fit and reset the zoom. The loading animation switches
 * to CENTER scale with zoom off, and stopAnimLoading returns to MATRIX scale with zoom on.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 可缩放的图片控件（双指缩放、双击放大），缩放和单击由PhotoViewAttacher处理。
 * 图片加载期间可显示一个帧动画（startAnimLoading），此时不可缩放。
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher mAttacher;

	private AnimationDrawable mLoadingAnim;

	public PhotoView(Context context) {
		super(context);
		mAttacher = new PhotoViewAttacher(this);
	}

	public PhotoViewAttacher getmAttacher() {
		return mAttacher;
	}

	/**
	 * 居中显示并播放加载动画（帧动画资源），播放期间禁止缩放
	 */
	public void startAnimLoading(int anim) {
		stopAnimLoading();
		// setZoomable also runs update, so any zoom is reset here.
		mAttacher.setZoomable(false);
		setScaleType(ScaleType.CENTER);
		setImageResource(anim);
		// Only an AnimationDrawable resource is started; any other drawable is just shown centred.
		if (getDrawable() instanceof AnimationDrawable) {
			mLoadingAnim = (AnimationDrawable) getDrawable();
			mLoadingAnim.start();
		}
	}

	/**
	 * 停止并清除加载动画，恢复缩放
	 */
	public void stopAnimLoading() {
		if (mLoadingAnim != null) {
			mLoadingAnim.stop();
			mLoadingAnim = null;
			setImageDrawable(null);
		}
		// MATRIX has to be restored, because applyMatrix pushes the matrix to the view only in
		// MATRIX mode.
		setScaleType(ScaleType.MATRIX);
		mAttacher.setZoomable(true);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The check covers calls made before the constructor has assigned mAttacher.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mAttacher.update();
	}
}
