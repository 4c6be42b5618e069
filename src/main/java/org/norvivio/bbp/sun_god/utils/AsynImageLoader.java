/*
 * Process-wide image loader: each request runs getBitmap on a worker thread, trying memory cache,
 * file cache and network in turn, then posts one ImageCallback method to the main thread.
 * ImageView requests are checked against viewUrls so that reused rows get only their newest image.
 */
package org.norvivio.bbp.sun_god.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.cache.FileCache;
import org.norvivio.bbp.sun_god.cache.MemoryCache;

/**
 * 异步图片加载器. The image is looked up in the memory cache, then the file cache, then fetched
 * from the URL (and kept in the file cache); the callback runs on the main thread, with null when
 * nothing could be loaded.
 */
public class AsynImageLoader {

	/**
	 * Implementers must supply all three methods, but each request calls only the one matching the
	 * loadImageAsyn overload used.
	 */
	public interface ImageCallback {
		void loadImage(String path, Bitmap bitmap);

		void loadImage(ImageView imgv, String path, Bitmap bitmap);

		void loadImage(int imgIndex, String path, Bitmap bitmap);
	}

	private static AsynImageLoader instance;

	/**
	 * At most three images load at once; daemon threads never keep the process alive.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsynImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Bound to the main looper, so callbacks may touch views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final FileCache fileCache = new FileCache();
	/**
	 * The URL each ImageView asked for last. Lists reuse their rows, so a view only receives the
	 * image of its latest request.
	 */
	private final Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public static synchronized AsynImageLoader getInstance() {
		if (instance == null) {
			instance = new AsynImageLoader();
		}
		return instance;
	}

	/**
	 * @param downFinish_refreshImg 是否放入内存缓存
	 */
	public void loadImageAsyn(String url, ImageCallback callback, boolean downFinish_refreshImg) {
		// The flag also decides whether the memory cache is read, not only whether it is filled.
		load(url, callback, null, null, downFinish_refreshImg);
	}

	public void loadImageAsyn(ImageView imgv, String url, ImageCallback callback, boolean downFinish_refreshImg) {
		// Recorded before queueing, so the latest call wins even if an older download finishes
		// later.
		viewUrls.put(imgv, url);
		load(url, callback, imgv, null, downFinish_refreshImg);
	}

	public void loadImageAsyn(int imgIndex, String url, ImageCallback callback, boolean downFinish_refreshImg) {
		load(url, callback, null, imgIndex, downFinish_refreshImg);
	}

	private void load(final String url, final ImageCallback callback, final ImageView imgv, final Integer imgIndex,
			final boolean toMemory) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap b = null;
				try {
					// OutOfMemoryError from a large image is caught too, so the worker survives
					// and the callback gets null.
					b = getBitmap(url, toMemory);
				} catch (Exception | OutOfMemoryError e) {
					e.printStackTrace();
				}
				final Bitmap bitmap = b;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (imgv != null) {
							String latest = viewUrls.get(imgv);
							// Example: a row view asks for A, is reused and asks for B; when A
							// arrives, latest is B, so A is dropped without a callback.
							if (latest == null ? url == null : latest.equals(url)) {
								callback.loadImage(imgv, url, bitmap);
							}
						} else if (imgIndex != null) {
							callback.loadImage(imgIndex.intValue(), url, bitmap);
						} else {
							callback.loadImage(url, bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url, boolean toMemory) {
		if (!StringUtil.isValid(url)) {
			return null;
		}
		// The memory cache is skipped for both read and write when toMemory is false or no
		// SunGodActivity instance exists.
		MemoryCache memoryCache = toMemory ? memoryCache() : null;
		Bitmap bitmap = memoryCache != null ? fromMemory(url) : null;
		if (bitmap != null) {
			return bitmap;
		}
		bitmap = fileCache.getImage(url);
		if (bitmap == null) {
			// Fetched with PicUtil.getbitmap and written to the file cache; a null result is not
			// saved, so the next request tries the network again.
			bitmap = PicUtil.getbitmap(url);
			fileCache.saveBitmap(bitmap, url);
		}
		if (memoryCache != null && bitmap != null) {
			memoryCache.addBitmapToCache(url, bitmap);
		}
		return bitmap;
	}

	/**
	 * 内存缓存中未回收的图片, 没有时返回null.
	 */
	static Bitmap fromMemory(String url) {
		MemoryCache memoryCache = memoryCache();
		Bitmap bitmap = memoryCache != null && StringUtil.isValid(url) ? memoryCache.getBitmapFromCache(url) : null;
		// Recycled bitmaps can no longer be drawn, so they count as missing.
		return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
	}

	private static MemoryCache memoryCache() {
		if (SunGodActivity.getInstance() == null) {
			return null;
		}
		return MemoryCache.getInstance(SunGodActivity.getInstance());
	}
}
