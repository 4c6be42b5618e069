/*
 * doNewVersionUpdate shows a non-cancelable dialog and reports the choice to upoverpro, which must
 * be assigned before a button is pressed. On acceptance, downFile shows a progress dialog and
 * streams the file on a background thread. Progress and the final result are posted to the
 * main-thread handler. That handler dismisses the dialog and then either opens the package viewer
 * or deletes the file and shows a toast.
 */
package org.norvivio.bbp.sun_god.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.norvivio.bbp.sun_god.SunGodActivity;

/**
 * 新版本升级: asks the user, downloads the package to updateDir/updateName on the external
 * storage and opens it for install. The answer goes to upoverpro: 1 accepted, 0 declined.
 */
public class VersionPro {
	public UpCallBack upoverpro;

	private Context context;
	/**
	 * Bound to the main looper, so posts from the download thread run where dialogs may be
	 * touched.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public VersionPro(Context context) {
		this.context = context;
	}

	public void doNewVersionUpdate(String version, final String downloadUrl) {
		new AlertDialog.Builder(dialogContext()).setTitle("软件更新").setMessage("发现新版本 " + version + "，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The callback gets the answer before the download starts and does not
						// wait for its result.
						upoverpro.upover(1);
						downFile(downloadUrl);
					}
				}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						upoverpro.upover(0);
					}
				}).setCancelable(false).show();
	}

	/**
	 * A dialog needs an activity; the service passes itself.
	 */
	private Context dialogContext() {
		return context instanceof Activity ? context : SunGodActivity.getInstance();
	}

	private void downFile(final String downloadUrl) {
		final ProgressDialog progress = new ProgressDialog(dialogContext());
		progress.setTitle("正在下载");
		progress.setMessage("请稍候...");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setCancelable(false);
		progress.show();
		// updateDir is appended straight to getSDPath, which has no trailing "/", so updateDir has
		// to start with one.
		final File apk = new File(FileUtils.getSDPath() + ConfigEntity.updateDir, ConfigEntity.updateName);
		new Thread() {
			public void run() {
				boolean ok = false;
				try {
					// The directory is created first so that FileOutputStream can open the file.
					apk.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
					conn.setConnectTimeout(10000);
					// Any status other than 200 leaves ok false and leads to the failure branch.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// getContentLength is -1 when the server sends no length, and progress
						// then stays at 0.
						final int length = conn.getContentLength();
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(apk);
						byte[] buf = new byte[8192];
						int n;
						int count = 0;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							count += n;
							if (length > 0) {
								// Multiplying as long avoids int overflow: 31457280 of 62914560
								// bytes gives 3145728000 / 62914560 = 50, which an int product
								// could not hold.
								final int percent = (int) (count * 100L / length);
								handler.post(new Runnable() {
									public void run() {
										progress.setProgress(percent);
									}
								});
							}
						}
						out.close();
						in.close();
						ok = true;
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final so the posted Runnable can read it.
				final boolean downloaded = ok;
				handler.post(new Runnable() {
					public void run() {
						progress.dismiss();
						if (downloaded) {
							install(apk);
						} else {
							// Removes whatever part of the file was written.
							apk.delete();
							Toast.makeText(context, "下载新版本失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is needed when context is a service rather than an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
