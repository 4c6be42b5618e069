/*
 * Keeps bitmaps in memory at two levels. A size-bounded LruCache holds strong references, and an
 * access-ordered map holds up to 15 soft references to bitmaps the LruCache evicts, removes or
 * replaces. A lookup checks the LruCache first, then the soft map, and moves a live soft hit back
 * into the LruCache. If LruCache cannot be loaded, mLruCache stays null and lookups rely on the
 * soft map.
 */
package org.norvivio.bbp.sun_god.cache;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存缓存类
 * 
 */
@SuppressLint("NewApi")
public class MemoryCache {
	private static final int SOFT_CACHE_SIZE = 15;

	public static MemoryCache instance;

	public Context mcontext;

	private static Object mLruCache;
	private static LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;

	public static synchronized MemoryCache getInstance(Context context) {
		if (instance == null) {
			instance = new MemoryCache(context);
		}
		return instance;

	}

	@SuppressLint("NewApi")
	@SuppressWarnings("rawtypes")
	private MemoryCache(Context context) {
		try {
			mcontext = context;
			ActivityManager am = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
			int memoryClass = am.getMemoryClass();
			// A quarter of the app's memory class in bytes, e.g. a class of 64 gives
			// 1024*1024*64/4 = 16,777,216 bytes.
			int cacheSize = 1024 * 1024 * memoryClass / 4;
			try {
				mLruCache = new LruCache<String, Bitmap>(cacheSize) {
					@SuppressLint("NewApi")
					@Override
					protected int sizeOf(String key, Bitmap value) {						
						// Size is counted in bytes to match cacheSize; a null value counts as
						// zero.
						return value != null ? value.getRowBytes() * value.getHeight() : 0;
					}

					@Override
					protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
						// entryRemoved fires on eviction, explicit remove and replacement, so each
						// dropped bitmap is demoted to the soft map.
						if (oldValue != null) {
							mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
						}
					}
				};
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
			}

			// With accessOrder true, get refreshes an entry, so removeEldestEntry drops the least
			// recently used reference when a 16th entry is added.
			mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_SIZE, 0.75f, true) {
				private static final long serialVersionUID = 6040103833179403725L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
					if (size() > SOFT_CACHE_SIZE) {
						return true;
					}
					return false;
				}
			};
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// An OutOfMemoryError is printed and the soft map cleared; a NullPointerException,
			// such as from a null context, reaches the caller.
			clearCache();
		} catch (NullPointerException e) {
			throw e;
		}
	}

	/**
	 * 从缓存中获取图片
	 * 
	 * @param url
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		try {
			if (mLruCache != null) {
				synchronized (mLruCache) {
					bitmap = ((LruCache<String, Bitmap>) mLruCache).get(url);
					// The remove call triggers entryRemoved, which also puts a soft copy of this
					// bitmap into the soft map before it is re-added here.
					if (bitmap != null) {
						((LruCache<String, Bitmap>) mLruCache).remove(url);
						((LruCache<String, Bitmap>) mLruCache).put(url, bitmap);
						return bitmap;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (mSoftCache) {
			SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
			if (bitmapReference != null) {
				// A reference the collector has cleared returns null, and that entry is dropped
				// from the soft map.
				bitmap = bitmapReference.get();
				if (bitmap != null) {
					// When mLruCache is null this put throws, and the exception is caught; the
					// bitmap is still taken out of the soft map and returned.
					try {
						((LruCache<String, Bitmap>) mLruCache).put(url, bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mSoftCache.remove(url);
					return bitmap;
				} else {
					mSoftCache.remove(url);
				}
			}
		}
		return null;
	}

	/**
	 * 缓存图片
	 * 
	 * @param url
	 * @param bitmap
	 */
	@SuppressWarnings("unchecked")
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (mLruCache) {
				try {
					((LruCache<String, Bitmap>) mLruCache).put(url, bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 清除缓存
	 */
	public static void clearCache() {
		// Clears only the soft map; the LruCache keeps its entries.
		mSoftCache.clear();
	}
}
