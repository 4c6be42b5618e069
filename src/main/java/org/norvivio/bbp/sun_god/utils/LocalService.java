/*
 * Runs video downloads through the system DownloadManager and reports their state by broadcast.
 * onStartCommand enqueues a VideoEntity's URL into a ".mp4.tmp" file named from its title and id,
 * records the download-id-to-video-id mapping, and broadcasts state 1. When the completion
 * broadcast arrives, onComplete starts GetDataTask, which compares the finished file's size with
 * the server's reported length. It then renames the file through DownloadUtil and broadcasts 4, or
 * broadcasts 2 when the sizes differ. Clicking the download notification opens the system
 * downloads screen.
 */
package org.norvivio.bbp.sun_god.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.ui.VideoDetailInfoActivity;

public class LocalService extends Service
{
    private static final String TAG = LocalService.class.getName();
    /**
     * Obtained in onCreate; GetDataTask uses it from a background thread.
     */
    DownloadManager mgr;
    /**
     * Id of the most recent enqueue only.
     */
    private long downloadId;
    /**
     * Holds only the id from the latest start command. Completion handling uses the id kept for
     * its downId in videoIds.
     */
    private String videoId;
    /**
     * Maps each DownloadManager id to its video id so a completion can be tied back; entries are
     * only added here, never removed.
     */
    private Map<Long, String> videoIds = new HashMap<Long, String>();

    @Override
    public void onStart(Intent intent, int startId)
    {
        Log.i(TAG, "onstart");
        super.onStart(intent, startId);
    }

    /**
     * The broadcast action is the VideoDetailInfoActivity class name. "promsg" carries the state
     * codes used here: 1 started, 2 failed size check, 4 finished and renamed.
     */
    private void sendDownloadTaskBroadcast(int downerror, String videoId_)
    {
        Intent intent = new Intent(VideoDetailInfoActivity.class.getName());
        intent.putExtra("promsg", downerror);
        intent.putExtra("videoId", videoId_);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate()
    {
        Log.i(TAG, "onCreate");
        super.onCreate();
        // Both receivers are registered once per service instance, here in onCreate.
        mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(onNotificationClick, new IntentFilter(
                DownloadManager.ACTION_NOTIFICATION_CLICKED));
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    BroadcastReceiver onComplete = new BroadcastReceiver()
    {
        public void onReceive(Context ctxt, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            {
                long downId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // -1 is the default when the extra is missing, so such broadcasts are ignored.
                // Completions for downloads not enqueued by this service also start a task, and
                // their videoId comes back null.
                if (downId != -1)
                {
                    new GetDataTask(LocalService.this, downId).execute();
                }
            }
        }
    };

    /**
     * 下载完成后校验文件长度，并去掉临时文件后缀.
     */
    @SuppressLint("NewApi")
    private class GetDataTask extends AsyncTask<Void, Void, Boolean>
    {

        private long downId;
        private String title;
        private Context ctxt;
        private String videoId;

        public GetDataTask(Context ctxt, long id)
        {
            this.ctxt = ctxt;
            this.downId = id;
            // The map lookup happens in the constructor, on the thread that creates the task, so
            // doInBackground only uses the stored id.
            this.videoId = videoIds.get(id);
        }

        protected Boolean doInBackground(Void[] params)
        {
            Log.i("LocalService", "Download complete, id:" + downId + ", video id:"
                    + videoId);
            DownloadManager.Query query = new DownloadManager.Query();
            long downidtemp[] = new long[1];
            downidtemp[0] = downId;
            // Filters the query to the single completed download.
            query.setFilterById(downidtemp);

            Cursor c = mgr.query(query);
            // A missing row, or any status other than successful, returns false with no broadcast.
            if (c.moveToFirst())
            {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == c
                        .getInt(columnIndex))
                {
                    try
                    {
                        // Pauses for 2000 ms before reading the title and checking the file.
                        Thread.sleep(2000);
                        title = c.getString(c
                                .getColumnIndex(DownloadManager.COLUMN_TITLE));
                        // Asks the server for the length again, with the last URL segment encoded
                        // as getFileLength does.
                        int filelength = HttpTool.getFileLength(
                                c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)), 3000);
                        // Rebuilds the path that onStartCommand gave DownloadManager, so title and
                        // video id must match those used at enqueue time.
                        File file = new File(Environment
                                .getExternalStoragePublicDirectory(ConfigEntity.getInstance().video_dir)
                                .getAbsoluteFile(),
                                title
                                        + "_" + videoId + ".mp4.tmp");
                        Log.i(TAG, "待测试的："+file.getPath()+" ,文件是否存在："+file.exists()+",确认文件长度:"+filelength);
                        // For example, a server length of 1048576 and a local file of 1048576
                        // bytes go to the rename branch. A missing file, a length of 0 or -1, or
                        // any difference broadcasts 2.
                        if (!file.exists() || filelength <= 0||filelength!=file.length())
                        {
                            Log.i(TAG, "终止下载视频。");
                            sendDownloadTaskBroadcast(2, videoId); // 进度
                        }
                        else
                        {
                            DownloadUtil.renameFile(videoId, title);
                            sendDownloadTaskBroadcast(4, videoId); // 进度
                        }
                        c.close();
                        // Returns true for both the failed-check and renamed outcomes; false only
                        // when the row was not successful or the sleep was interrupted.
                        return true;
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }

        protected void onPostExecute(Boolean result)
        {
            // title is set only once the successful branch is reached, so downloads that did not
            // succeed show no toast.
            if (title != null && title.trim().length() > 0)
            {
                Toast.makeText(ctxt, title + " 下载完成", Toast.LENGTH_SHORT)
                        .show();
            }
            super.onPostExecute(result);
        }

    }

    BroadcastReceiver onNotificationClick = new BroadcastReceiver()
    {
        public void onReceive(Context ctxt, Intent intent)
        {
            Intent i = new Intent(
                    DownloadManager.ACTION_VIEW_DOWNLOADS);
            // NEW_TASK is needed because the activity is started from a service context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    };

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        String download = null;
        VideoEntity fileDesciber = null;
        if (intent != null)
        {
            download = intent.getStringExtra("download");
            fileDesciber = (VideoEntity) intent
                    .getSerializableExtra("videoEntity");
            videoId = fileDesciber.getId();
        }
        // Needs both the "download" extra and a VideoEntity; otherwise nothing is enqueued.
        if (download != null && fileDesciber != null)
        {
            Log.i("LocalService", "Video:" + fileDesciber);
            Uri uri = Uri.parse(fileDesciber.getVideourl());
            // Allows Wi-Fi and mobile data but not roaming, and writes to video_dir on public
            // external storage as "<title>_<id>.mp4.tmp".
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle(fileDesciber.getTitle())
                    .setDescription(fileDesciber.getTitle()+"_" + fileDesciber.getId() + ".mp4")
                    .setDestinationUri(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(ConfigEntity.getInstance().video_dir),fileDesciber.getTitle()+ "_"
                            + String.valueOf(fileDesciber.getId()) + ".mp4.tmp")))
                    .setVisibleInDownloadsUi(true);
            
            downloadId = mgr.enqueue(request);
            // Recorded right after enqueue so the completion receiver can look the id up.
            videoIds.put(downloadId, fileDesciber.getId());
            // Relative form of the destination path: video_dir plus the same file name.
            fileDesciber.localURLPath = ConfigEntity.getInstance().video_dir
                    + "/"+ fileDesciber.getTitle()+"_"
                    + String.valueOf(fileDesciber.getId()) + ".mp4.tmp";

            // 发送广播
            sendDownloadTaskBroadcast(1, fileDesciber.getId()); // 开始下载
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static String getVideoIDfromURL(String url)
    {
        String regxStr = "^.*/(\\D+\\d+).mp4$";
        String videoid = "";
        Pattern pt = Pattern.compile(regxStr);
        Matcher m = pt.matcher(url);
        if (m.find())
        {
            videoid = m.group(1);
        }
        return videoid;
    }
}
