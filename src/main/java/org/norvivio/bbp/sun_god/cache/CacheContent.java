/*
 * Fronts a two-tier bitmap cache, with memory through MemoryCache and disk through FileCache, plus
 * static helpers that keep an "offlineData" string in properties files. getBitmap checks memory,
 * then disk, then starts an asynchronous download whose callback writes the result to disk.
 * AsynGetBitmap does the same two lookups, keyed by proPathToId, but never downloads. One shared
 * instance is built on the first getInstance call. Its memory tier stays null if building
 * MemoryCache throws, so every method checks memoryCache for null first.
 */
package org.norvivio.bbp.sun_god.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.FileUtils;
import org.norvivio.bbp.sun_god.utils.PropertiesUtil;

/**
 * 缓存类
 * 
 */
public class CacheContent {
	MemoryCache memoryCache = null;
	FileCache fileCache = null;
	HttpImage httpimg = new HttpImage();
	private static CacheContent instance = null;

	/**
	 * The context arguments matter only on the first call; later calls return the existing
	 * instance and ignore them.
	 */
	public static synchronized CacheContent getInstance(Context... context) {
		if (instance == null) {
			instance = new CacheContent(context);
		}
		return instance;
	}

	public CacheContent(Context... ctx) {

		// A non-null SunGodActivity.getInstance() wins over the passed context; ctx[0] is used
		// only when that returns null.
		Context vcontext = SunGodActivity.getInstance();
		if (vcontext == null && ctx != null && ctx.length > 0) {
			vcontext = ctx[0];
		}

		// A failure here is printed and leaves memoryCache null, so lookups and stores fall back
		// to the file tier.
		try {
			memoryCache = MemoryCache.getInstance(vcontext);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		fileCache = new FileCache();
	}

	public FileCache getFileCache() {
		return this.fileCache;
	}

	/**
	 * 获取最后一次成功获取的离线数据
	 * 
	 * @return
	 */
	public static String loadLastedOfflineData(String file) {
		// 读取配置信息的对象
		try {
			// Returns "" both when the key is absent and when loading throws, so a caller cannot
			// tell a missing value from a failed read.
			Properties propertity = PropertiesUtil.loadConfig(file);
			Object obj = propertity.get("offlineData");
			if (obj != null) {
				return obj.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * 保存最后一次成功获取的离线数据
	 * 
	 * @param file
	 */
	public static void saveOfflineData(String offlineData, String file) {
		try {

			// Loads the existing properties first, so other keys in the file survive and only
			// offlineData is replaced.
			Properties propertity = PropertiesUtil.loadConfig(file);

			propertity.put("offlineData", offlineData);

			PropertiesUtil.saveConfig(propertity, file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更正离线数据
	 * 
	 * @param offlineData
	 * @param file
	 */
	public static void saveOfflinect(String offlineData, String file) {
		try {

			// Unlike saveOfflineData, this writes a new Properties holding only offlineData to
			// FileUtils.getBasePath() + file, so any other keys in that file are lost.
			String path = FileUtils.getBasePath() + file;
			File propertyfile = new File(path);
			if (!propertyfile.exists()) {
				propertyfile.createNewFile();
			}

			Properties propertity = new Properties();
			propertity.put("offlineData", offlineData);

			OutputStream out = new FileOutputStream(propertyfile);
			propertity.store(out, "");
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取离线数据
	 * 
	 * @param file
	 * @return
	 */
	public static String loadOfflinect(String file) {
		try {
			String path = FileUtils.getBasePath() + file;

			File propertyfile = new File(path);
			// A missing file yields "" without creating it.
			if (!propertyfile.exists()) {
				return "";
			}

			Properties propertity = new Properties();

			InputStream in = new FileInputStream(propertyfile);
			propertity.load(in);
			Object obj = propertity.get("offlineData");
			in.close();
			if (obj != null) {
				return obj.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 方法说明：根据路径获取图片
	 * 
	 * @param url
	 *            图片的全路径
	 * @param downFinish_refreshImg
	 *            是否放入内存缓存
	 * @return
	 */
	public Bitmap getBitmap(String url, final boolean downFinish_refreshImg) {
		Bitmap bitmap = null;
		if (memoryCache != null) {
			bitmap = memoryCache.getBitmapFromCache(url);
		}
		// A memory hit is returned as is.
		if (bitmap != null) {

		} else {

			// On a disk hit the bitmap is promoted to memory only when the flag is true.
			bitmap = fileCache.getImage(url);
			if (bitmap == null) {
				// When both tiers miss, this call returns null; the download result reaches disk
				// only through the (path, bitmap) callback, so a later call can find it there.
				AsynImageLoader.getInstance().loadImageAsyn(url, new AsynImageLoader.ImageCallback() {
					@Override
					public void loadImage(String path, Bitmap bitmap) {
						if (bitmap != null) {
							fileCache.saveBitmap(bitmap, path);
						}
					}

					// The index and ImageView callback overloads do nothing here.
					@Override
					public void loadImage(int imgIndex, String path, Bitmap bitmap) {

					}

					@Override
					public void loadImage(ImageView imgv, String path, Bitmap bitmap) {

					}
				}, downFinish_refreshImg);
			} else {
				if (downFinish_refreshImg && memoryCache != null) {
					memoryCache.addBitmapToCache(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Both tiers are keyed by proPathToId(url) rather than the raw url that getBitmap uses, and
	 * nothing is downloaded on a miss.
	 */
	public Bitmap AsynGetBitmap(String url, final boolean downFinish_refreshImg) {
		String path = proPathToId(url);
		Bitmap bitmap = null;
		if (memoryCache != null) {
			bitmap = memoryCache.getBitmapFromCache(path);
		}
		if (bitmap != null) {
		} else {

			bitmap = fileCache.getImage(path);
			if (bitmap != null) {
				if (memoryCache != null && downFinish_refreshImg) {
					memoryCache.addBitmapToCache(path, bitmap);
				}
			}

		}
		return bitmap;
	}

	/**
	 * Example: "x?id=12&imgPath=a.png&k=1" gives id "12" and imgPath "a.png", so the key is
	 * "12_a.png"; with no "id=" the url comes back unchanged, and null or "" gives "".
	 */
	public static String proPathToId(String url) {
		String id = "";
		if (url == null || url.equals("")) {
			return id;
		}
		// indexOf finds the first "id=" anywhere in the string, including inside a longer
		// parameter name.
		if (url.indexOf("id=") != -1) {
			id = url.substring(url.indexOf("id="));
			if (id.length() >= "id=".length()) {
				id = id.substring("id=".length(), id.length());
			}

			if (id.indexOf("&") != -1) {
				id = id.substring(0, id.indexOf("&"));
			}

			String imgpath = "";
			// imgPath is checked before mediaPath; with neither, the key is the id alone, e.g.
			// "x?id=7" gives "7".
			if (url.indexOf("imgPath=") != -1) {
				imgpath = url.substring(url.indexOf("imgPath=") + ("imgPath=").length());
				if (imgpath.indexOf("&") != -1) {
					imgpath = imgpath.substring(0, imgpath.indexOf("&"));
				}
				id = id + "_" + imgpath;
			} else if (url.indexOf("mediaPath=") != -1) {
				imgpath = url.substring(url.indexOf("mediaPath=") + ("mediaPath=").length());
				if (imgpath.indexOf("&") != -1) {
					imgpath = imgpath.substring(0, imgpath.indexOf("&"));
				}
				id = id + "_" + imgpath;
			}
			url = id;
		}
		return url;
	}

	/**
	 * Stores in exactly one tier: memory when the flag is true and the memory cache exists, the
	 * file cache otherwise.
	 */
	public void cacheBitmap(Bitmap bt, String url, boolean downFinish_refreshImg) {
		if (downFinish_refreshImg && memoryCache != null) {
			memoryCache.addBitmapToCache(url, bt);
		} else {
			fileCache.saveBitmap(bt, url);
		}

	}

	public String getCatcheDir() {
		return FileCache.getDirectory();
	}

	/**
	 * 获取文件，不会更新软引用
	 * 
	 * @param url
	 * @return
	 */
	public File getImageFile(String url) {
		return fileCache.getImageFile(url);
	}

	public void clearCacheInfo() {
		try {
			// Deletes only the direct entries of the cache directory; File.delete leaves non-empty
			// subdirectories in place, and any exception is silently swallowed.
			File files = new File(FileCache.getDirectory());
			if (files.exists() && files.isDirectory()) {
				File[] filelist = files.listFiles();
				if (filelist.length > 0) {
					for (File file : filelist) {
						file.delete();
					}
				}
			}
		} catch (Exception e) {

		}

	}
}
