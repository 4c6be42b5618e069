/*
 * Gives callers a Drawable for an image URL on top of AsynImageLoader. A memory-cache hit is
 * converted and returned at once. A miss starts an asynchronous load, and that Bitmap is converted
 * and passed to ImageCallback together with the caller's id.
 */
package org.norvivio.bbp.sun_god.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 异步加载图片, 以Drawable返回. Does the same job as AsynImageLoader, which it uses.
 */
public class AsyncImageTask {

	public interface ImageCallback {
		void imageLoaded(Drawable image, int id);
	}

	/**
	 * Returns the image at once when it is in the memory cache. Otherwise returns null and hands
	 * the image (or null on failure) to the callback on the main thread.
	 */
	public Drawable loadImage(int id, String url, final ImageCallback callback) {
		// The memory check runs first, so a cached image is returned without touching the loader
		// or the callback.
		Bitmap cached = AsynImageLoader.fromMemory(url);
		if (cached != null) {
			return PicUtil.bitmapToDrawable(cached);
		}
		// The id passed here comes back as imgIndex in the index overload, which is the only one
		// that forwards to the caller; the other two overloads do nothing.
		AsynImageLoader.getInstance().loadImageAsyn(id, url, new AsynImageLoader.ImageCallback() {
			@Override
			public void loadImage(String path, Bitmap bitmap) {
			}

			@Override
			public void loadImage(ImageView imgv, String path, Bitmap bitmap) {
			}

			@Override
			public void loadImage(int imgIndex, String path, Bitmap bitmap) {
				callback.imageLoaded(PicUtil.bitmapToDrawable(bitmap), imgIndex);
			}
		}, true);
		return null;
	}
}
