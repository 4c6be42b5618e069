/*
 * Handles a click on a video's download button. onClick needs an SD card, then looks in the public
 * video directory for a file ending in this video's id. A match broadcasts to the detail screen
 * instead of downloading. Otherwise it checks connectivity (offline shows a notice), asks for
 * confirmation when NetUtils.is3rd reports true, and finally starts LocalService with the entity.
 */
package org.norvivio.bbp.sun_god.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.File;

import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.ui.VideoDetailInfoActivity;

public class DownloadButtonClickListener implements View.OnClickListener
{
	private static final String TAG = DownloadButtonClickListener.class.getName();
	protected ProgressDialog mydialog;
	private long lastDownload = -1L;
	private DownloadManager mgr = null;
	private boolean net_flag = false;

	String video_id;
	private String title;
	private Context mcontenxt;
	private VideoEntity videoentity;

	/**
	 * video must be non-null. Its id and title are copied here, so later changes to the entity do
	 * not affect the file-name check.
	 */
	public DownloadButtonClickListener(VideoEntity video,Context context)
	{
		this.video_id = video.getId();
		this.title = video.getTitle();
		this.mcontenxt = context;
		this.videoentity = video;
	}

	// 检测网络连接
	private void CheckAndDown(View view)
	{
		if (NetUtils.isConenctedNet(view.getContext()))
			download_check(view);
		else
		{
			final AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).setMessage("您的网络状况不理想，请检查网络连接后再尝试下载。").setNeutralButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					ImgUtil.setClosable(dialog, true);
					dialog.dismiss();
				}
			}).create();
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.show();
		}
	}

	// 检测是否移动网络
	private void download_check(final View view)
	{
		// When is3rd is true the continue button leads to download_directly; otherwise the
		// download starts with no dialog.
		if (NetUtils.is3rd(view.getContext()))
		{
			DialogInterface.OnClickListener continueListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					download_directly(view);
				}
			};
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					ImgUtil.setClosable(dialog, true);
					dialog.dismiss();
				}
			};
			new AlertDialog.Builder(view.getContext()).setTitle("网络提醒").setMessage("您正在使用2G/3G网络，视频下载将可能产生较大流量费用(由运营商收取)，是否继续？").setPositiveButton("继续", continueListener).setNeutralButton("取消", cancelListener).create().show();
		} else
			download_directly(view);
	}

	// 开始下载
	private void download_directly(View view)
	{
		// The "add" extra and the entity in the intent are what LocalService receives. Putting the
		// entity as an extra compiles only because VideoEntity is Serializable or Parcelable.
		Intent intent = new Intent(view.getContext(), LocalService.class);
		intent.putExtra("download", "add");
		intent.putExtra("videoEntity", videoentity);
		view.getContext().startService(intent);
	}

	private void sendDownloadedBroadcast(View v)
	{
		// The action is the detail activity's class name, and promsg 0 goes with the video id.
		Intent intent = new Intent(VideoDetailInfoActivity.class.getName());
		intent.putExtra("promsg", 0);
		intent.putExtra("videoId", videoentity.getId());
		v.getContext().sendBroadcast(intent);
	}
	public void onClick(View v)
	{

		Log.i(TAG, "down down load");
		try {
			if (!ImgUtil.IsSdCardAvailable()) {
				ImgUtil.toastInfo(v.getContext(), "请插入SD卡！");
			} else {

				// Uses the same public directory that DownloadUtil renames files in, so names
				// written there match the suffix test below.
				File datafilepath = Environment
						.getExternalStoragePublicDirectory(ConfigEntity
								.getInstance().video_dir);
				// listFiles returns null when the directory does not exist, and then the download
				// proceeds. A name ending in _<id>.mp4 or _<id>.mp4.tmp counts, so an in-progress
				// .mp4.tmp file also counts as present.
				File[] fileArr = datafilepath.listFiles();
				if(fileArr != null){
					for(File file : fileArr)
					{
						if(file.getName().endsWith("_" + video_id + ".mp4") || file.getName().endsWith("_" + video_id + ".mp4.tmp"))
						{
							sendDownloadedBroadcast(v);
							return;
						}
					}
				}

				CheckAndDown(v);
			}
		} catch (Exception e) {
			// Any failure, including a missing SD card state change mid-check, is only logged and
			// nothing is shown to the user.
			Log.e(TAG, "Exception when download file"+e.getMessage());
		}
	}
}
