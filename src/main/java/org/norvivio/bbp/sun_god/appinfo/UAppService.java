/*
 * Runs in the background as a started service that checks for app updates, refreshes the launch
 * image and polls for push and member messages. Each start reads or stores the server message
 * string in preferences and starts a main thread unless one is still alive. That thread sends
 * version info, starts the two polls and the image refresh, then posts a version check every half
 * hour. A check that finds a newer server version passes the download path to VersionPro, whose
 * result comes back through upover. The inUpdate flag, shared by checks and upover, keeps a second
 * prompt from appearing while one is pending.
 */
package org.norvivio.bbp.sun_god.appinfo;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.cache.FileCache;
import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.model.VersionEntity;
import org.norvivio.bbp.sun_god.msgpublish.service.IMsgPublishService;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.PicUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;
import org.norvivio.bbp.sun_god.utils.UpCallBack;
import org.norvivio.bbp.sun_god.utils.VersionPro;

/**
 * APP程序升级检测服务类
 */

public class UAppService extends Service implements Runnable, UpCallBack {

    /**
     * Preference key, in the "settings.data" file, under which the message string from onStart is
     * kept across starts.
     */
    private static String KEY_REST_MSG = "KEY_REST_MSG";

    /**
     * Static, so the value read or taken from the intent in onStart stays visible to the version
     * checks posted by the main thread.
     */
    private static String mRestMsg;
    // 主处理线程
    private Thread mThread;
    // 是否正在检测更新
    private boolean inUpdate;

    /**
     * Last result code from upover; only stored, not read, in this class.
     */
    private int upprocode;
    public int count = 0;

    /**
     * Shared between the background check thread, the runnable posted to checkhandler and upover,
     * which sets it to null once an update is confirmed.
     */
    private VersionEntity version;

    private VersionPro versionpro;

    /**
     * Built at construction, so posts run on the looper of the thread that created the service,
     * not on the main polling thread.
     */
    private Handler uphandler = new Handler();

    private Handler checkhandler = new Handler();

    /**
     * Bound to the main looper in onCreate so that poll threads can show toasts.
     */
    private Handler handler;

    private boolean isCheckStartImg = false;

    /**
     * Volatile because the main thread and both poll threads read it while onDestroy clears it
     * from another thread; it is the only exit from the poll loops.
     */
    private volatile boolean polling = false;

    private ConfigEntity configer = ConfigEntity.getInstance();

    /**
     * Static flag that the push poll sets to true once a message service has been found; nothing
     * here sets it back to false.
     */
    public static boolean isCheckPublishMsg = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // VersionPro gets this service as its callback, so the outcome of an update prompt arrives
        // in upover.
        versionpro = new VersionPro(this);
        versionpro.upoverpro = this;
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }// end of onCreate  

    /**
     * Ends the main thread and the polls: each loop stops when it next checks polling.
     */
    @Override
    public void onDestroy() {
        polling = false;
        if (mThread != null)
            mThread.interrupt();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(this.getClass().getName(), "启动检测服务");
        // The stored value takes precedence; the intent extra "url" is read only when nothing is
        // stored, and the intent must then carry extras.
        mRestMsg = this.getRestMsg();
        if (TextUtils.isEmpty(mRestMsg))
            mRestMsg = intent.getExtras().getString("url");
        inUpdate = false;
        isCheckStartImg = false;
        // Marks checks as active so the loop in run does not treat this as a reset and clear
        // inUpdate.
        if (SunGodActivity.getInstance() != null)
            SunGodActivity.getInstance().isRunCheckService = true;
        this.setRestMsg(mRestMsg);
        // One main thread at a time: a start while it still runs (e.g. the activity created again)
        // starts no second one.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread(this);
            mThread.start();
        }
        count = 0;
        super.onStart(intent, startId);
    }

    @Override
    public void run() {

        //检测app版本信息服务器
        InstallVertionDetector.sendVertionToServer(this);

        // The two polls are started only on the first main thread, because polling stays true
        // until onDestroy.
        Looper.prepare();
        // The two polls are started once for this service, not again by a later main thread; they
        // run until onDestroy.
        if (!polling) {
            polling = true;
            checkPushMsg();
            checkMemberMsg();
        }
        checkStartImg();
        while (polling) {
            try {
                try {
                    // If the activity is finishing, the main thread returns and half-hourly checks
                    // stop, while the polls keep running; a later onStart sees a dead thread and
                    // starts a new one.
                    if (SunGodActivity.getInstance() != null) {
                        //检测程序是否运行，没有运行不进行更新检测
                        if (SunGodActivity.getInstance().isFinishing()) {
                            Log.i(this.getClass().getName(), "程序没有运行，不进行更新.");
                            return;
                        }
                        // The activity can clear isRunCheckService to reset inUpdate, which lets
                        // the next check prompt again, even after an update was declined.
                        if (!SunGodActivity.getInstance().isRunCheckService) {
                            inUpdate = false;
                            SunGodActivity.getInstance().isRunCheckService = true;
                        }
                    }
                } catch (Exception ex) {
                    Log.i(this.getClass().getName(), "程序没有运行，不进行更新." + ex.getMessage());
                }
                // The check itself only starts a worker thread, so posting it does not block this
                // loop, which then sleeps 30 minutes (1800000 ms).
                uphandler.post(new Runnable() {
                    //检测版本更新
                    public void run() {
                        checkVerstion(mRestMsg);
                    }
                });
                //按半个小时时间间隔定时检测版本更新
                Thread.sleep(1800000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void checkStartImg() {
        new Thread() {
            public void run() {
                // Runs once per main thread start, on its own thread, so a slow request does not
                // delay the first version check.
                String checkStartAppImgUrl = ConfigEntity.getInstance().server + "/imgseeunit/imgsee?mname=findStartImg&tmpisAppstart=true";
                try {
                    String jsonImgSess = HttpTool.getRequest(checkStartAppImgUrl);
                    FileCache fc = new FileCache();
                    fc.getImageFile("startimg");
                    // A missing or invalid response counts as "no start image", and the cached
                    // file is removed in the else branch.
                    if (jsonImgSess != null && StringUtil.isValid(jsonImgSess)) {
                        JSONObject jsonobj = new JSONObject(jsonImgSess);

                        ImageSeeEntity imgsee = new ImageSeeEntity();
                        imgsee.parseJSONData(jsonobj.getJSONObject("model"));

                        // The file named by the server is deleted or recreated only when
                        // isInCacheFolder places its canonical path under the start image folder.
                        File oldF = fc.getImageFile(imgsee.origiMediaName);
                        boolean inCacheFolder = isInCacheFolder(fc, oldF);
                        if (inCacheFolder && oldF.exists())
                            oldF.delete();

                        String startImgUrl = imgsee.getMediaPath();
                        Bitmap bitmap = PicUtil.getbitmap(startImgUrl);//应用启动加载图
                        // The new image is always saved under the fixed name "startimg", whatever
                        // the server calls it.
                        fc.saveBitmap(bitmap, "startimg");
                        if (inCacheFolder)
                            oldF.createNewFile();

                    } else {
                        //清理图片
                        File f = fc.getImageFile("startimg");
                        if (f != null && f.exists())
                            f.delete();
                    }
                } catch (Exception ex) {
                    // Any failure (network, JSON, file) only logs; the cached image is left as it
                    // was at that point.
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Resolves the folder of "startimg" canonically and tests whether f lies under it; a null
     * parent means no folder, so false.
     */
    private static boolean isInCacheFolder(FileCache fc, File f) throws IOException {
        File folder = fc.getImageFile("startimg").getCanonicalFile().getParentFile();
        if (folder == null)
            return false;
        String base = folder.getPath();
        // The trailing separator stops sibling folders from matching: with base "/c/img/",
        // "/c/img2/a" fails while "/c/img/a" passes.
        if (!base.endsWith(File.separator))
            base += File.separator;
        return f.getCanonicalPath().startsWith(base);
    }

    public void checkPushMsg() {
        // A "syn" setting of "0" turns the push poll off for this start; any other or invalid
        // value lets it run.
        String isSyn = configer.getSysConfig(this, "syn");
        if (StringUtil.isValid(isSyn) && "0".equals(isSyn))
            return;

        // Looked up once before the thread starts; the loop does not retry, so a null service is
        // logged every 5 minutes.
        if (msgPublishService == null) {
            msgPublishService = Regeditor.getInstance().getService(IMsgPublishService.class);
        }
        new Thread() {
            public void run() {
                while (polling) {
                    try {
                        if (msgPublishService == null)
                            Log.e(this.getClass().getName(), "无法获得推送服务 msgPublishService");
                        else {
                            if (isCheckPublishMsg != true) {
                                isCheckPublishMsg = true;
                            }
                        }
                        Thread.sleep(300000);//5 * 60 * 1000
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public synchronized void checkVerstion(String msg) {
        // Synchronized, so two posted checks cannot both see inUpdate false and start two workers;
        // the flag stays true until a result or failure clears it.
        if (inUpdate) {
            //如果正在升级，则不检测提示
            Log.i(this.getClass().getName(), "正在检测更新");
            if (version != null) {
                Log.i(this.getClass().getName(), "下载地址：" + version.getDownloadPath());
            }
        } else {
            inUpdate = true;
            new Thread() {
                public void run() {
                    try {
                        // A fresh entity per check; its name starts at "0" and is replaced by the
                        // server answer.
                        version = new VersionEntity();
                        version.setVersionMame("0");
                        String currentVertion = HttpTool.getRequest(ConfigEntity.getInstance().server + "/sysvc?");
                        // The server answers "0" when it has no version to report; no answer (null,
                        // e.g. a non-200 status) ends this check too, so the next one can run.
                        if (!StringUtil.isValid(currentVertion) || "0".equals(currentVertion)) {
                            Log.i(this.getClass().getName(), "无法获得版本");
                            inUpdate = false;
                        } else {
                            version.setVersionMame(currentVertion);
                            // The installed name read from the package; "0" here means the lookup
                            // failed, and the check ends without comparing.
                            currentVertion = getAppVersionName();
                            count = 0;
                            if (StringUtil.isValid(currentVertion) && !"0".equals(currentVertion)) {
                                Log.i(this.getClass().getName(), "当前版本：" + currentVertion + " 服务器版本:" + version.getVersionMame());
                                //进行版本比较
                                if (version != null && version.getVersionMame() != null) {
                                    // Versions are compared number by number (see isNewer), so
                                    // "1.10" is newer than "1.9". A non-numeric name throws and is
                                    // caught below, which clears inUpdate.
                                    String serverVerstion = version.getVersionMame().replaceAll("\\.", "");
                                    currentVertion = currentVertion.replaceAll("\\.", "");
                                    Log.i(this.getClass().getName(), "当前版本：" + Integer.parseInt(currentVertion) + " 服务器版本:" + Integer.parseInt(serverVerstion));
                                    if (!StringUtil.isValid(serverVerstion))
                                        serverVerstion = "0";
                                    // Compares the raw dotted names, not the stripped digits
                                    // above; e.g. server "2.1" against installed "2.0.9" gives 1 >
                                    // 0, so an update is offered.
                                    if (isNewer(version.getVersionMame(), getAppVersionName())) {
                                        Log.i(this.getClass().getName(), "需要更新版本到:" + version.getVersionMame());
                                        // inUpdate stays true after this post; it is cleared or
                                        // kept only by upover once the user responds.
                                        checkhandler.post(new Runnable() {
                                            public void run() {
                                                // An existing path gets a timestamp parameter
                                                // appended; otherwise a download URL is built from
                                                // the server address and the version name.
                                                if (StringUtil.isValid(version.getDownloadPath())) {
                                                    version.setDownloadPath(version.getDownloadPath() + "&tf=" + new Date().getTime());
                                                } else {
                                                    version.setDownloadPath(ConfigEntity.getInstance().server + "/versionutil/versionmanager?mname=downloadApp&v=" + version.getVersionMame());
                                                }
                                                versionpro.doNewVersionUpdate(version.getVersionMame(), version.getDownloadPath());
                                            }
                                        });

                                    } else {
                                        //版本不需要更新
                                        inUpdate = false;
                                    }
                                }

                            } else {
                                Log.i(this.getClass().getName(), "check version fail");
                                inUpdate = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        inUpdate = false;
                    }
                }
            }.start();
        }

    }

    /**
     * Reads the same preference file and key that setRestMsg writes.
     */
    public String getRestMsg() {
        // An absent key yields "".
        SharedPreferences prefer = this.getSharedPreferences("settings.data", Context.MODE_PRIVATE);
        return prefer.getString(KEY_REST_MSG, "");
    }

    public void setRestMsg(String restMsg) {
        SharedPreferences prefer = this.getSharedPreferences("settings.data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_REST_MSG, restMsg);
        // commit writes synchronously, so the value is stored before the main thread starts.
        editor.commit();
    }

    /**
     * Whether version name a is newer than b, compared number by number; a missing number counts as 0.
     */
    private static boolean isNewer(String a, String b) {
        // Each part must parse as an int; a non-numeric part such as "1.2b" throws
        // NumberFormatException to the caller.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0, so "2" and "2.0" are equal and "1.2.1" beats "1.2" because
            // 1 > 0 at the third place.
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q)
                return p > q;
        }
        // All parts equal means not newer, so an equal server version never prompts.
        return false;
    }

    /**
     * 获取当前App版本号
     * @return versionNumber 当前android app版本号
     */
    private String getAppVersionName() {
        //当前应用的版本名称
        String versionName = "0";
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
            //当前版本的版本号
            int versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays "0" if the package lookup throws, which checkVerstion treats as a failed check.
        return versionName;
    }

    private IMsgPublishService msgPublishService = null;

    public void checkMemberMsg() {
        new Thread() {
            // Looked up when the thread object is built, on the calling thread; the loop retries
            // the lookup while it is still null.
            IUserService userService = Regeditor.getInstance().getService(IUserService.class);

            public void run() {
                while (polling) {
                    try {
                        // Member messages are fetched only while the activity exists and the app
                        // is in front, every 5 seconds.
                        if (SunGodActivity.getInstance() != null) {
                            boolean isShow = isRunningForeground(SunGodActivity.getInstance());
                            if (isShow == true) {
                                if (userService == null) {
                                    userService = Regeditor.getInstance().getService(IUserService.class);
                                }
                                final Integer ms = userService.checkMemberMsg();
                                // A null or zero count shows nothing; a positive count is shown as
                                // a long toast posted to the main looper.
                                if (ms != null && ms > 0) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            Toast.makeText(UAppService.this, "您收到" + String.valueOf(ms) + "信息，请到信息查阅", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                        Thread.sleep(5000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public void upover(int procode) {
        Log.i(this.getClass().getName(), "更新结果:" + procode);

        // Any code other than 0 or 1 leaves inUpdate false, so the next half-hourly check may
        // prompt again.
        inUpdate = false;
        upprocode = procode;

        // Code 0 (declined) keeps inUpdate true, which suppresses further prompts until the
        // activity clears isRunCheckService.
        if (procode == 0) {
            Log.i(this.getClass().getName(), "本次不更新");
            inUpdate = true;
        }

        // Code 1 (confirmed) also blocks new checks and drops the version entity.
        if (procode == 1) {
            Log.i(this.getClass().getName(), "已确认更新");
            inUpdate = true;
            version = null;
        }

    }

    /**
     * 判断程序是否在前台运行
     */
    private boolean isRunningForeground(Context context) {
        // Uses the context passed in, the activity, only to reach the system service; the package
        // compared is this service's own.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the single top task and compares its package with this app's package; with
        // no task at all the app is not in front.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty())
            return false;
        ComponentName cn = tasks.get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(this.getPackageName())) {
            return true;
        }

        return false;
    }

}
