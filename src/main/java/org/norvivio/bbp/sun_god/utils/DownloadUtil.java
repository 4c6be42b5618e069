/*
 * Renames a non-empty title_id.mp4.tmp file to title_id.mp4 in the public video directory, which
 * makes the download button's existence check see a finished file.
 */
package org.norvivio.bbp.sun_god.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DownloadUtil
{
	private static String TAG = DownloadUtil.class.getName();
	public static void renameFile(String videoId, String title)
	{

		try {

			File datafilepath = Environment
					.getExternalStoragePublicDirectory(ConfigEntity
							.getInstance().video_dir).getAbsoluteFile();
			File tmpFile = new File(datafilepath, title + "_" + videoId
					+ ".mp4.tmp");
			// An absent or zero-length temporary file is left as is, and no rename happens.
			if (tmpFile.exists() && tmpFile.length() > 0) {
				File distFile = new File(datafilepath, title + "_" + videoId
						+ ".mp4");
				tmpFile.renameTo(distFile);
				Log.i(TAG, "renameFile:" + videoId + "|" + title + " |filesize:"
						+ tmpFile.length());
			}

		} catch (Exception e) {
			Log.e(TAG, "renameFile error:" + videoId + "|" + title + "\n" + e.getMessage());
		}

	}
}
