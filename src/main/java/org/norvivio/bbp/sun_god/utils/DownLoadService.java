/*
 * A started service that takes a title, URL, save path, file name and a caller-chosen broadcast
 * action from each start intent. After 100 ms a timer thread asks HttpTool for the remote length:
 * zero or less broadcasts at once, otherwise a Handler runs startDownload, which enqueues the file
 * with the system DownloadManager. The enqueued id is kept in default SharedPreferences under
 * DL_ID, so a later start with an id stored checks that download's status instead of enqueuing
 * again. Any download-complete broadcast triggers a status check and a broadcast on the caller's
 * action.
 */
package org.norvivio.bbp.sun_god.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/****
 * 通过DownLoadService 下载文件，当文件下载完成或失败，发送广播
 * 
 */
@SuppressLint("NewApi")
public class DownLoadService extends Service {

	public final static String DLFLAG = "dlf";
	public final static String DLSTATE = "dst";
	public final static String DL_ID = "downloadId";

	public String dtitle;
	public String url;
	public String savePath;
	public String fileName;
	private String dlflag;
	private DownloadManager downloadManager;
	private Long downloadId;
	private SharedPreferences prefs;
	/**
	 * Last status read by queryDownloadStatus, 0 until a query finds a row. It is sent with every
	 * completion broadcast.
	 */
	private int dlState;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// super's result is captured first, so a null intent, which throws on getStringExtra, is
		// caught and still returns that value.
		int osc = 0;
		try {
			osc = super.onStartCommand(intent, flags, startId);
			dtitle = intent.getStringExtra("dtitle");
			url = intent.getStringExtra("url");
			savePath = intent.getStringExtra("savePath");
			fileName = intent.getStringExtra("fileName");
			dlflag = intent.getStringExtra("dlf");
			Timer timer = new Timer();
			// The length probe runs on the timer thread. The fields it reads are shared, so a
			// second start before the 100 ms delay overwrites url for the first.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						int size = HttpTool.getFileLengthNoEcodeUrl(url, 6000);
						if (size <= 0) {
							sendCompletesBroadcast();
						} else {
							Message message = downloadHander.obtainMessage();
							downloadHander.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 100);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return osc;
	}

	protected void startDownload() {
		// The file goes to FileUtils.getSDPath() plus savePath, under fileName. The id is
		// committed at once so a restart finds it and queries instead of enqueuing twice.
		if (!prefs.contains(DL_ID)) {
			DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(url))
					.setAllowedNetworkTypes(
							DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
					.setAllowedOverRoaming(false).setTitle(dtitle)
					.setDescription(dtitle)
					.setDestinationUri(Uri.fromFile(new File(FileUtils.getSDPath() + savePath, fileName)))
					.setVisibleInDownloadsUi(true);
			downloadId = downloadManager.enqueue(request);
			prefs.edit().putLong(DL_ID, downloadId).commit();
		} else {
			queryDownloadStatus();
		}

		// Registered on every startDownload call. The flag lets onDestroy unregister only when a
		// registration happened.
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		isRegeditReceiver = true;
	}

	boolean isRegeditReceiver = false;
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.v("intent",
					""
							+ intent.getLongExtra(
									DownloadManager.EXTRA_DOWNLOAD_ID, 0));
			// The extra id is only logged and not compared, so completion of any system download
			// triggers the status query and broadcast.
			queryDownloadStatus();
			sendCompletesBroadcast();
		}

	};

	/**
	 * An id of 0 is used when none is stored. A failed download, or a missing row, removes the
	 * stored id, so the next start enqueues afresh.
	 */
	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			dlState = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (dlState) {
			// PAUSED and PENDING have no break and fall through into RUNNING, so all three only
			// log and keep the stored id.
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				Log.v("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Log.v("down", "下载完成");
				// Clearing the id on success means the next start enqueues a new download.
				prefs.edit().remove(DL_ID).commit();
				break;
			case DownloadManager.STATUS_FAILED:
				Log.v("down", "STATUS_FAILED");
				downloadManager.remove(prefs.getLong(DL_ID, 0));
				prefs.edit().remove(DL_ID).commit();
				break;
			}
		} else {
			prefs.edit().remove(DL_ID).commit();
		}
	}

	/**
	 * The intent action is the caller's dlf value. The "dstate" extra carries STATUS_FAILED on
	 * every call, while the status from the last query travels under DLSTATE.
	 */
	private void sendCompletesBroadcast() {
		Intent intent = new Intent(dlflag);
		intent.putExtra("dstate", DownloadManager.STATUS_FAILED);
		intent.putExtra(DLFLAG, dlflag);
		intent.putExtra(DLSTATE, dlState);
		this.sendBroadcast(intent);
	}

	private Handler downloadHander = new Handler() {
		public void handleMessage(Message msg) {
			startDownload();
		};
	};

	/**
	 * Unregistering only when registered avoids the IllegalArgumentException that
	 * unregisterReceiver throws for an unknown receiver.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (isRegeditReceiver) {
			unregisterReceiver(receiver);
			isRegeditReceiver = false;
		}
	}
}
