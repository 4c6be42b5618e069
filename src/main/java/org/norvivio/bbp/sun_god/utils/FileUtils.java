/*
 * Path helpers on external storage: the config directory is built under getSDPath and created on
 * each call, and directory trees are removed depth-first.
 */
package org.norvivio.bbp.sun_god.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	/**
	 * SD卡根目录, 末尾不带"/".
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 应用配置文件目录, 末尾带"/", 不存在时创建.
	 */
	public static String getBasePath() {
		String path = getSDPath() + "/sungod/config/";
		new File(path).mkdirs();
		return path;
	}

	/**
	 * 删除目录及其下所有文件.
	 */
	public static void deleteAllFilesOfDir(File f) {
		// listFiles is null for a plain file, which ends the recursion; children go first because
		// a non-empty directory cannot be deleted.
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteAllFilesOfDir(child);
			}
		}
		f.delete();
	}
}
