/*
 * Loads and stores java.util.Properties files by name in the FileUtils.getBasePath directory.
 * Errors are printed and swallowed: loading falls back to an empty set, and a failed save tells
 * the caller nothing.
 */
package org.norvivio.bbp.sun_god.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * FileUtils.getBasePath() 下的属性文件.
 */
public class PropertiesUtil {

	/**
	 * 读取配置, 文件不存在或读取失败时返回空的Properties, 不会返回null.
	 */
	public static Properties loadConfig(String name) {
		Properties p = new Properties();
		File f = new File(FileUtils.getBasePath() + name);
		if (f.exists()) {
			try {
				InputStream in = new FileInputStream(f);
				try {
					p.load(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return p;
	}

	public static void saveConfig(Properties p, String name) {
		try {
			OutputStream out = new FileOutputStream(FileUtils.getBasePath() + name);
			try {
				// The comment is empty, but Properties.store still writes its timestamp comment
				// line.
				p.store(out, "");
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
