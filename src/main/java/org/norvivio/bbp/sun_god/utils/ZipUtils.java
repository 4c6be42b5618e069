/*
 * Extracts a zip archive with java.util.zip.ZipFile, streaming each entry through one shared 8 KB
 * buffer.
 */
package org.norvivio.bbp.sun_god.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * 解压到destDir(末尾有无"/"均可), 保留目录结构并覆盖已有文件. 失败时删掉解压了一半的目录再抛出.
	 */
	public static void unzip(String zipPath, String destDir) throws Exception {
		File dest = new File(destDir);
		ZipFile zip = new ZipFile(zipPath);
		try {
			byte[] buf = new byte[8192];
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names resolve under dest, so "a/b.txt" lands in destDir/a/b.txt.
				File f = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Parents are made for every file because an archive may list a file before its
				// directory entry, or leave that entry out.
				f.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(f);
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} catch (Exception e) {
			// Deletes the whole destination directory, including anything there before extraction,
			// then rethrows the original exception; the finally still closes the zip.
			FileUtils.deleteAllFilesOfDir(dest);
			throw e;
		} finally {
			zip.close();
		}
	}
}
