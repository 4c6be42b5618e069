/*
 * Keeps bitmaps as PNG files in one directory on external storage, each file named from its key;
 * getImageFile gives the path, getImage decodes it and saveBitmap writes it.
 */
package org.norvivio.bbp.sun_god.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import org.norvivio.bbp.sun_god.utils.FileUtils;

/**
 * 图片文件缓存. Keys are URLs or names such as "startimg"; each key is stored in the cache
 * directory under the hex MD5 of the key, so any key gives a safe file name.
 */
public class FileCache {

	public FileCache() {
	}

	/**
	 * 缓存目录, 末尾带"/".
	 */
	public static String getDirectory() {
		return FileUtils.getSDPath() + "/sungod/imgcache/";
	}

	/**
	 * 取缓存的图片, 没有时返回null.
	 */
	public Bitmap getImage(String key) {
		File f = getImageFile(key);
		if (!f.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(f.getPath());
	}

	/**
	 * 缓存文件, 不一定存在.
	 */
	public File getImageFile(String key) {
		return new File(getDirectory(), fileName(key));
	}

	public void saveBitmap(Bitmap bitmap, String key) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		try {
			File f = getImageFile(key);
			// The directory may not exist yet on the first save.
			f.getParentFile().mkdirs();
			// Written beside the cache file and then renamed, so a reader never sees half a file.
			File tmp = new File(f.getPath() + "." + Thread.currentThread().getId());
			// The temp name carries the thread id, so two threads saving the same key write
			// separate temp files.
			OutputStream out = new FileOutputStream(tmp);
			try {
				// PNG is lossless, so the quality argument 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			tmp.renameTo(f);
		} catch (Exception e) {
			// A failure only leaves the key uncached; callers are not told.
			e.printStackTrace();
		}
	}

	private static String fileName(String key) {
		try {
			// String.valueOf turns a null key into the text "null", so null and "null" share a
			// file. MD5 gives 16 bytes, printed as 32 hex digits.
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x prints a byte as its unsigned value, e.g. -1 gives "ff", so every byte
				// takes exactly two digits.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
