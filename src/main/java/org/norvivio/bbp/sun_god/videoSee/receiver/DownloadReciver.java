/*
 * Relays download progress broadcasts to the video detail screen. It handles only intents whose
 * action is the VideoDetailInfoActivity class name, logs the promsg code, and passes it to that
 * screen's proDownloadInfo while the screen is not finishing.
 */
package org.norvivio.bbp.sun_god.videoSee.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.norvivio.bbp.sun_god.videoSee.ui.VideoDetailInfoActivity;

public class DownloadReciver extends BroadcastReceiver {
	private String tag = DownloadReciver.class.getName();

	@Override
	public void onReceive(Context ctx, Intent intent) {

		if (intent != null
				&& intent.getAction().equals(
						VideoDetailInfoActivity.class.getName())) {
			// A missing extra gives -1, which lands in the default branch and is still forwarded
			// below.
			int promsg = intent.getIntExtra("promsg", -1);

			// download progress codes sent by the detail screen
			switch (promsg) {
			case 0:
				Log.i(tag, "视频已下载");
				break;
			case 1:
				Log.i(tag, "视频下载中...");
				break;
			case 2:
			case 3:
			case 4:
				Log.i(tag, "视频下载完毕");
				break;
			default:
				Log.i("DownloadReciver", "下载失败");
				break;
			}
			if (!VideoDetailInfoActivity.getInstance().isFinishing()) {
				VideoDetailInfoActivity.getInstance().proDownloadInfo(
						promsg
						);
			}
		}
	}

}
