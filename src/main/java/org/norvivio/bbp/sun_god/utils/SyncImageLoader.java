/*
 * Gates AsynImageLoader requests on a scroll lock. When unlocked, loadImage passes a request
 * straight on; when locked, it parks the request. unlock replays the parked requests whose index
 * lies in the inclusive load range and drops the rest, so rows that scrolled away are never
 * fetched.
 */
package org.norvivio.bbp.sun_god.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表图片加载器. While locked (the list is scrolling) requests wait; unlock() then loads only
 * the waiting rows inside the range given by setLoadLimit. Loading goes through AsynImageLoader,
 * so the listener runs on the main thread. Called from the main thread.
 */
public class SyncImageLoader {

	public interface OnImageLoadListener {
		void OnImageLoad(Integer index, Bitmap bitmap);
	}

	private boolean allowLoad = true;
	private int startLoadLimit = 0;
	private int stopLoadLimit = 0;
	/**
	 * Each entry is {Integer index, String url, OnImageLoadListener}; unlock casts them back in
	 * that order.
	 */
	private final List<Object[]> waiting = new ArrayList<Object[]>();

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// An inverted range is ignored and the previous limits stay, e.g. (10, 5) leaves 0..0 if
		// nothing was set before.
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		this.startLoadLimit = startLoadLimit;
		this.stopLoadLimit = stopLoadLimit;
	}

	public void lock() {
		allowLoad = false;
	}

	public void unlock() {
		allowLoad = true;
		for (Object[] req : waiting) {
			int index = (Integer) req[0];
			// Both bounds are inclusive: with limits 3 and 7, parked rows 3 through 7 load and row
			// 8 is dropped.
			if (index >= startLoadLimit && index <= stopLoadLimit) {
				start(index, (String) req[1], (OnImageLoadListener) req[2]);
			}
		}
		// Cleared after the loop, so out-of-range requests are discarded, not kept for the next
		// unlock.
		waiting.clear();
	}

	public void loadImage(Integer index, String imageUrl, OnImageLoadListener listener) {
		if (allowLoad) {
			start(index, imageUrl, listener);
		} else {
			waiting.add(new Object[] { index, imageUrl, listener });
		}
	}

	private void start(int index, String imageUrl, final OnImageLoadListener listener) {
		AsynImageLoader.getInstance().loadImageAsyn(index, imageUrl, new AsynImageLoader.ImageCallback() {
			@Override
			public void loadImage(String path, Bitmap bitmap) {
			}

			@Override
			public void loadImage(ImageView imgv, String path, Bitmap bitmap) {
			}

			@Override
			public void loadImage(int imgIndex, String path, Bitmap bitmap) {
				listener.OnImageLoad(imgIndex, bitmap);
			}
		}, true);
	}
}
