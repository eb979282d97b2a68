/*
 * Gathers static helpers used across the app: storage and cache paths, MIME lookup and opening or
 * sharing files, SharedPreferences flags for the app's own update download, installed-app checks,
 * notifications, SMS, bitmap scaling and saving, and asynchronous icon loading. Icon loading runs
 * in two stages: SetListDataIcon posts to HomePageActivity's handler, picks a list for the
 * requested type and queues requestIcon tasks on a single-thread pool. Each task fetches its
 * picture through Connect.GetNetBitmap, stores it on its data object, caches it under the icon
 * folder and reports back through IDataChange. GetIcon and the getListIcon methods read the same
 * cache files back, so the file names built in both places must stay in step. The pool, the
 * futures list, the current type, the last icon list and the decode options are all static fields
 * shared by these paths.
 */
package com.sellelix.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.sellelix.AppManager;
import com.sellelix.Data.DownListData;
import com.sellelix.Data.PageData_adv;
import com.sellelix.Data.PageData_homeData;
import com.sellelix.Data.PageData_search;
import com.sellelix.Data.PhoneData;
import com.sellelix.Data.ResData;
import com.sellelix.Data.SettingData;
import com.sellelix.LoginActivity;
import com.sellelix.Net.Connect;
import com.sellelix.ProcessThread;
import com.sellelix.R;
import com.sellelix.db.DBAdapter;
import com.sellelix.interfaces.IDataChange;
import com.sellelix.Service.SellelixService;
import com.sellelix.ui.BaseActivity;
import com.sellelix.ui.HomePageActivity;
import com.sellelix.ui.NotificationActivity;
import com.sellelix.ui.RsDetailPageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Only static members are used; the private constructor is the single place that fills in the
 * shared decode options.
 */
public final class Utility {
    /**
     * Type codes passed to SetListDataIcon; each one selects the list the Runnable walks and,
     * through the value each requestIcon records, how the picture is stored and which cache name
     * it gets. ListDataIcon_Type_ResData2 and ListDataIcon_Type_PageData_advt have no case in
     * either switch, so a call with them queues nothing.
     */
    public static final int ListDataIcon_Type_ResData = 1;
    public static final int ListDataIcon_Type_PageData_details = 2;
    public static final int ListDataIcon_Type_PageData_search = 3;
    public static final int ListDataIcon_Type_PageData_AdvData = 4;
    public static final int ListDataIcon_Type_ResData2 = 5;
    public static final int ListDataIcon_Type_PageData_details2 = 6;
    public static final int ListDataIcon_Type_PageData_advt = 7;
    public static final int ListDataIcon_Type_PageData_loopWidget = 8;
    public static final int ListDataIcon_Type_PageData_details3 = 9;
    /**
     * Last list chosen by the SetListDataIcon Runnable; it is overwritten for the adv, search and
     * loop-widget types and, when a tab exists, the resource type, and left as it was for the
     * detail-page types.
     */
    public static ResData[] iconList;
    /**
     * Single-thread executor shared by all icon tasks, so downloads run one at a time in
     * submission order. Each case recreates it when it is null or has been shut down.
     */
    public static ExecutorService pool;
    /**
     * Created on first use inside requestIcon and opened and closed around each update.
     */
    public static DBAdapter db;
    /**
     * Holds the most recent result of getCoutntsBitmap so recycleBitmap can free it; each call
     * replaces the reference.
     */
    static Bitmap output;
    /**
     * Decode options passed to every BitmapFactory.decodeFile call here; they are only filled in
     * by the private constructor.
     */
    static BitmapFactory.Options options;
    /**
     * Futures of every submitted requestIcon task, kept so cancelListDataIcon can cancel
     * unfinished ones. Entries are added but never removed in this class.
     */
    static List<Future> flist = new ArrayList<Future>();
    /**
     * Type most recently set by the SetListDataIcon Runnable; requestIcon copies it into its final
     * iconType field when constructed, so it must be set before any task is created.
     */
    static int ListDataIcon_Type;

    /**
     * Creates the shared decode options once, with a 1024-byte temporary buffer for BitmapFactory;
     * a later construction keeps the existing object.
     */
    private Utility() {
        if (options == null) {
            options = new BitmapFactory.Options();
            options.inTempStorage = new byte[1024];
        }
    }

    /**
     * EN: obtain file download extension name and redeployment DownListData
     * attribute fileExtensionName CN:
     * 获得下载文件扩展名称，并重置DownListData的fileExtensionName属性
     * 
     * @param downdata download info data package 下载数据包
     */
    public static boolean setFileExtension(DownListData downdata) {
        // Any failure, such as a null DownUrl or a name with no dot (lastIndexOf gives -1 and
        // substring throws), returns false and leaves fileExtensionName unchanged.
        try {
            // Takes the last path segment of DownUrl and keeps everything from its last dot,
            // lowercased: 'files/Game.APK' gives 'Game.APK' and then '.apk'.
            String strFileExtension = new File(downdata.DownUrl).getName();
            strFileExtension = strFileExtension.substring(
                    strFileExtension.lastIndexOf(".")).toLowerCase();
            downdata.fileExtensionName = strFileExtension;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * EN: obtain file download extension name from download url CN:
     * 从下载的url中，获得下载文件的扩展名称
     */
    public static String getFileExtension(String url) {
        String strFileExtension;
        try {
            strFileExtension = new File(url).getName();
            // Same extraction as setFileExtension: 'img/Logo.PNG' becomes '.png'. The result keeps
            // its leading dot, so callers append it straight to a file name.
            strFileExtension = strFileExtension.substring(
                    strFileExtension.lastIndexOf(".")).toLowerCase();
            return strFileExtension;
        } catch (Exception e) {
            // A null url or a name without a dot lands here, so such URLs are cached and read back
            // with a '.jpg' extension; for example 'ab' becomes '.jpg'.
            strFileExtension = ".jpg";
            return strFileExtension;
        }
    }

    /**
     * EN: obtain file path according to file extension name CN: 从文件扩展名称，获得文件路径
     * 
     * @param downdata download info data package 下载数据包
     */
    public static boolean setFilePath(DownListData downdata) {
        // setFileExtension must have succeeded first; without an extension no folder can be
        // chosen.
        if (downdata.fileExtensionName == null) {
            return false;
        } else {
            String folder;
            // The comparison lowercases again, so an upper-case '.APK' set elsewhere also routes
            // to the Application folder; every other extension goes to TuLing.
            if (downdata.fileExtensionName.toLowerCase().equals(".apk")) {
                folder = "/sellelix/Application/";
            } else {
                folder = "/sellelix/TuLing/";
            }
            File sdcardPath = Environment.getExternalStorageDirectory();
            try {
                // If SD card not exists, store file in kq path
                // 判断SDK卡是否存在，如果不存在，存储到应用列表
                if (Environment.getExternalStorageState().equals("mounted")) {
                    // filePath ends with a slash so getUninatllApkInfo and the notification extras
                    // can append fileName and the extension directly. The result of mkdirs is not
                    // checked.
                    downdata.filePath = sdcardPath.getPath() + folder;
                    File downFilePath = new File(downdata.filePath);
                    if (!downFilePath.exists()) {
                        downFilePath.mkdirs();
                    }

                } else {
                    // The fallback path from getPhonePath is stored as is; it is not created or
                    // checked here.
                    downdata.filePath = getPhonePath();
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * EN: obtain phone save path CN: 获得手机存储路径
     */
    public static String getPhonePath() {
        // Fixed internal files directory of the com.sellelix package, used when external storage
        // is not mounted.
        return "/data/data/com.sellelix/files/";
    }

    /**
     * get icon file save path 获得icon图标文件存放路径
     */
    public static String getIconPath() {
        String folder = "/sellelix/Picture/";
        File sdcardPath = Environment.getExternalStorageDirectory();
        try {
            // 判断SDK卡是否存在，如果不存在，存储到应用列表
            if (Environment.getExternalStorageState().equals("mounted")) {
                // Null is returned when storage is not mounted or building the path throws; every
                // icon reader and writer here treats null as no cache and keeps or marks the
                // default icon.
                String iConPath = sdcardPath.getPath() + folder;
                File downFilePath = new File(iConPath);
                if (!downFilePath.exists()) {
                    downFilePath.mkdirs();
                }
                return iConPath;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * get sellelix file save path CN: 获得kaiqi文件存放路径
     */
    public static String getSelleLixPath() {
        // Same as getIconPath but for the root folder that holds the Application, TuLing and
        // Picture subfolders.
        String folder = "/sellelix/";
        File sdcardPath = Environment.getExternalStorageDirectory();
        try {
            // If SD card not exists, store file in kq path
            // 判断SDK卡是否存在，如果不存在，存储到应用列表
            if (Environment.getExternalStorageState().equals("mounted")) {
                String iConPath = sdcardPath.getPath() + folder;
                File downFilePath = new File(iConPath);
                if (!downFilePath.exists()) {
                    downFilePath.mkdirs();
                }
                return iConPath;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * EN: sleep nSecond. CN: Sleep nSecond 毫秒.
     * 
     * @param nSecond sleep time(ms) 休眠时间(毫秒)
     */
    public static void sleep(int nSecond) {
        try {
            // Blocks the calling thread for nSecond milliseconds; an interruption ends the wait
            // early and is only printed.
            Thread.sleep(nSecond);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the package name of an apk that is not installed yet 获得未安装apk的包名
     * 
     * @param context
     * @param data example getUninatllApkInfo(this, data);
     */
    public static void getUninatllApkInfo(Context context, DownListData data) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        // An empty filePath means the apk was stored in the app's private files directory, so the
        // file is resolved through getFileStreamPath; otherwise the path is concatenated, e.g.
        // '/sdcard/sellelix/Application/' + 'game' + '.apk'. filePath must not be null.
        if (data.filePath.equals("")) {
            File file = context.getFileStreamPath(data.fileName
                    + data.fileExtensionName);
            info = pm.getPackageArchiveInfo(file.getPath(),
                    PackageManager.GET_ACTIVITIES);
        } else {
            info = pm.getPackageArchiveInfo(
                    data.filePath + data.fileName + data.fileExtensionName,
                    PackageManager.GET_ACTIVITIES);
        }
        // getPackageArchiveInfo returns null for a missing or unparsable archive; rpack is then
        // left as it was.
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            data.rpack = appInfo.packageName;
        }
    }

    /**
     * get intent MIME Type according to the file extension name, the default
     * value of Type is "*" 从文件扩展名，获得intent的MIME Type，默认Type为*
     * 
     * @return file MIME e.g.
     *         m4a|mp3|mid|xmf|ogg|wav==audio/*;3gp|mp4==video/*;jpg
     *         |gif|png|jpeg|bmp==image/*;apk=application/vnd
     *         .android.package-archive
     */
    public static String getMIMEType(String fileExtensionName) {
        String type;
        String end = fileExtensionName.substring(
                fileExtensionName.lastIndexOf(".") + 1).toLowerCase();
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }
        if (!end.equals("apk")) {
            type += "/*";
        }
        return type;
    }

    /**
     * open file CN: 打开文件
     */
    public static void open(Context context, File file, String packageName) {
        // Directories are ignored silently.
        if (file.isDirectory()) {
            return;
        }
        // For an apk whose package is already installed the app is launched instead of being
        // installed again; a null packageName is never found in the installed list, so it falls
        // through to openFile.
        if (file.getName().toLowerCase().endsWith("apk")) {
            if (Utility.isInstall(context, packageName)) {
                Utility.runProgram(context, packageName);
            } else {
                openFile(context, file);
            }
        } else {
            openFile(context, file);
        }
    }

    /**
     * open file CN: 打开文件
     */
    public static boolean openFile(Context context, File file) {
        if (file.exists()) {
            // Makes the file world-readable before another app is asked to view it; the chmod
            // process is started but not waited for, and a failure to start it is only printed.
            String command = "chmod 644 " + file.getPath();
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The type from getMIMEType decides which app handles the view, so an apk goes to the
            // package installer. The intent carries no NEW_TASK flag, so context should be an
            // Activity.
            Uri path = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(path,
                    Utility.getMIMEType(file.getName()));
            context.startActivity(intent);
            return true;
        } else {
            Toast.makeText(context, R.string.filenotfind, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
    }

    /**
     * run program CN: 运行程序
     */
    public static void runProgram(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launcher entry; starting
        // a null intent throws, which the catch turns into the cantopen toast.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.cantopen, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * download myself programe 下载自己程序
     */
    public static void startDownLoadSelf(Context context) {
        // Self-update state in 'self_downloading_preference': 1 while downloading, 2 once
        // downloaded, -1 after install or when never set. The stored index is reset to -1 on each
        // of these state changes.
        SharedPreferences settings = context.getSharedPreferences(
                "self_downloading_preference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("downloading_STATE", 1);
        editor.putInt("downloaded_index", -1);
        editor.commit();
    }

    /**
     * Stores the current download index without touching the state, so it only means something
     * between startDownLoadSelf and successDownLoadSelf.
     */
    public static void insertIndexDownLoadSelf(Context context, int index) {
        SharedPreferences settings = context.getSharedPreferences(
                "self_downloading_preference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("downloaded_index", index);
        editor.commit();
    }

    /**
     * Moves the state to 2 and clears the index.
     */
    public static void successDownLoadSelf(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "self_downloading_preference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("downloading_STATE", 2);
        editor.putInt("downloaded_index", -1);
        editor.commit();
    }

    /**
     * Returns the state to -1, the same value getStateDownLoadSelf reports when nothing was ever
     * stored, so both cases read alike.
     */
    public static void successInstallSelf(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "self_downloading_preference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("downloading_STATE", -1);
        editor.putInt("downloaded_index", -1);
        editor.commit();
    }

    /**
     * Gives -1 when no index is stored or after any of the state changes above.
     */
    public static int getIndexDownLoadSelf(Context context) {
        SharedPreferences settings = context
                .getSharedPreferences("self_downloading_preference",
                        Context.MODE_PRIVATE);
        return settings.getInt("downloaded_index", -1);
    }

    public static int getStateDownLoadSelf(Context context) {
        SharedPreferences settings = context
                .getSharedPreferences("self_downloading_preference",
                        Context.MODE_PRIVATE);

        return settings.getInt("downloading_STATE", -1);
    }

    public static void setUpdateUrl(Context context, String url) {
        // Null or empty URLs are ignored, so a previous URL stays stored; getUpdateUrl returns an
        // empty string when none was ever set.
        if (url != null && url.length() != 0) {
            SharedPreferences settings = context.getSharedPreferences(
                    "self_downloading_preference",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("update_url", url);
            editor.commit();
        }
    }

    public static String getUpdateUrl(Context context) {
        SharedPreferences settings = context
                .getSharedPreferences("self_downloading_preference",
                        Context.MODE_PRIVATE);

        String url = settings.getString("update_url", "");
        return url;
    }

    /**
     * Uses its own 'ThirdInfo' preferences file and only ever writes true; nothing in this class
     * clears the flag, so getThirdInfo stays true once set.
     */
    public static void setThirdInfo(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "ThirdInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("setThirdInfo", true);
        editor.commit();
    }

    public static boolean getThirdInfo(Context context) {
        SharedPreferences settings = context
                .getSharedPreferences("ThirdInfo",
                        Context.MODE_PRIVATE);
        boolean getInfo = settings.getBoolean("setThirdInfo", false);
        return getInfo;
    }
    public static void setThirdUpdateMds(Context context, String mds) {
        // Shares the self-update preferences file with the update URL; like setUpdateUrl it
        // ignores null or empty input, and getThirdUpdateMds returns an empty string when unset.
        if (mds != null && mds.length() != 0) {
            SharedPreferences settings = context.getSharedPreferences(
                    "self_downloading_preference",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("mds", mds);
            editor.commit();
        }
    }

    public static String getThirdUpdateMds(Context context) {
        SharedPreferences settings = context
                .getSharedPreferences("self_downloading_preference",
                        Context.MODE_PRIVATE);

        String mds = settings.getString("mds", "");
        return mds;
    }

    /**
     * EN: Confirm whether apps are installed according to package name. CN:
     * 根据包名确认应用是否已经安装
     * 
     * @param context the Jump Context
     * @param data download info data package 下载数据包
     * @return true:installed; false:not.已安装;未安装
     */
    public static boolean isInstall(Context context, DownListData data) {
        // The installed-app list is loaded once into Utility_DownLoad.installApps and reused; this
        // method never reloads it, so it reflects the apps present when it was first loaded.
        if (Utility_DownLoad.installApps == null) {
            Utility_DownLoad.installApps = AppManager
                    .getInstalledAppList(context);
        }
        // A null rpack means the package name is not known yet, so the app counts as not
        // installed. The check is a linear scan comparing rpack strings.
        if (data.rpack != null) {
            for (int i = 0; i < Utility_DownLoad.installApps.size(); i++) {
                if (Utility_DownLoad.installApps.get(i).rpack
                        .equals(data.rpack)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * EN: Confirm whether apps are installed according to package name. CN:
     * 根据包名确认应用是否已经安装
     * 
     * @param context the Jump Context
     * @param packageName
     * @return true:installed; false:not.已安装;未安装
     */
    public static boolean isInstall(Context context, String packageName) {
        if (Utility_DownLoad.installApps == null) {
            Utility_DownLoad.installApps = AppManager
                    .getInstalledAppList(context);
        }
        // Same scan as the DownListData overload; the list is still loaded when packageName is
        // null.
        if (packageName != null) {
            for (int i = 0; i < Utility_DownLoad.installApps.size(); i++) {
                if (Utility_DownLoad.installApps.get(i).rpack
                        .equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Create processing text Thread 创建处理文本线程
     */
    public static void CreateTextThread(Context context, int ProcessThreadType) {
        // For BaseActivity contexts only one text thread is kept: the static
        // BaseActivity.threadText is cancelled and replaced, so starting a new type stops the
        // previous one.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (BaseActivity.threadText != null) {
                BaseActivity.threadText.Cancel(true);
                BaseActivity.threadText = null;
            }
            BaseActivity.threadText = new ProcessThread(ProcessThreadType);
            BaseActivity.threadText.start();
        } else {
            // Other contexts get a thread that is not stored anywhere, so it cannot be cancelled
            // through threadText.
            ProcessThread threadText = new ProcessThread(ProcessThreadType);
            threadText.start();
        }
    }

    /**
     * Set IconList icon set the point 设置图标数据源，真正Icon获取入口点
     * 
     * @param type data source type, one of the ListDataIcon_Type constants 数据源类型
     */
    public static void SetListDataIcon(int type, Context context) {
        // Passes no ResData; only the details type reads rd, so this overload suits every other
        // type.
        SetListDataIcon(type, context, null);
    }

    /**
     * Set IconList icon set the point 设置图标数据源，真正Icon获取入口点
     * 
     * @param type data source type, one of the ListDataIcon_Type constants 数据源类型
     * @param rd Icon Data 数据源
     */
    public static void SetListDataIcon(int type, Context context, ResData rd) {
        // The type is captured by the Runnable, which sets ListDataIcon_Type to it while it creates
        // the requestIcon tasks. Each task records it, so a later call to SetListDataIcon does not
        // change which branch queued tasks take.
        // The switch runs later on HomePageActivity.hander's thread, so HomePageActivity.hander
        // must already exist. Icon loading only starts once that thread handles this message.
        HomePageActivity.hander.post(new Runnable() {
            @Override
            public void run() {
                // Set before any requestIcon is built in this run, because each task copies the
                // value at construction.
                ListDataIcon_Type = type;
                switch (type) {
                    case ListDataIcon_Type_PageData_AdvData:
                        // adv 轮播广告
                        iconList = PageData_adv.currentData.ResList;
                        if (iconList != null) {
                            try {
                                // This pair of checks repeats in every case so whichever case runs
                                // first still gets a live pool.
                                if (pool == null) {
                                    pool = Executors.newFixedThreadPool(1);
                                }
                                if (pool.isShutdown()) {
                                    pool = Executors.newFixedThreadPool(1);
                                }
                                // Adv entries are not tied to a tab, so empty ids go with each
                                // task.
                                String ftabid = "";
                                String ctabid = "";
                                // Entries already loaded (riconRequested) are skipped, so repeated
                                // calls for the same page only queue missing icons.
                                for (ResData rd : iconList) {
                                    if (rd.riconRequested)
                                        continue;
                                    // 'res' and 'sort' entries obey the icon setting: when icons
                                    // are off they are marked default with isSetIcon false so the
                                    // list draws its placeholder. Other entry types are fetched
                                    // whatever the setting.
                                    if (rd.rtype.equals("res")
                                            || rd.rtype.equals("sort")) {
                                        if (SettingData.icon) {
                                            // 图片或者资源
                                            Future f = pool
                                                    .submit(new requestIcon(
                                                            context, ftabid,
                                                            ctabid, rd));
                                            flist.add(f);
                                        } else {
                                            rd.isDefaultIcon = true;
                                            rd.isSetIcon = false;
                                        }
                                        continue;
                                    }
                                    // Entries whose rfee is link, rsdetail or reslist, in any
                                    // case, need two pictures, so rmade is passed as the second
                                    // URL and the task takes its two-picture path; a null rfee
                                    // takes the single-picture path.
                                    if (rd.rfee != null
                                            && (rd.rfee
                                                    .equalsIgnoreCase("link")
                                                    || rd.rfee
                                                            .equalsIgnoreCase("rsdetail") || rd.rfee
                                                        .equalsIgnoreCase("reslist"))) {
                                        Future f = pool
                                                .submit(new requestIcon(
                                                        context, ftabid,
                                                        ctabid, rd, rd.rmade));
                                        flist.add(f);
                                    } else {
                                        Future f = pool
                                                .submit(new requestIcon(
                                                        context, ftabid,
                                                        ctabid, rd));
                                        flist.add(f);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case ListDataIcon_Type_ResData:
                        // resource list
                        try {
                            // Without a CtabList there is no current tab, so nothing is queued for
                            // this type.
                            if (Utility_DownLoad.GetFtabData().CtabList == null) {
                                break;
                            }
                            iconList = Utility_DownLoad.GetCtabData().ResList;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (iconList != null) {
                            try {
                                if (pool == null) {
                                    pool = Executors.newFixedThreadPool(1);
                                }
                                if (pool.isShutdown()) {
                                    pool = Executors.newFixedThreadPool(1);
                                }
                                // The ids of the current ftab and ctab go with every task so a
                                // finished icon can be written back to the database under that
                                // tab.
                                String ftabid = Utility_DownLoad.GetFtabData().fid;
                                String ctabid = Utility_DownLoad.GetCtabData().cid;
                                // update brand icon
                                List<DownListData> advtList = Utility_DownLoad
                                        .GetCtabData().advtList;
                                // Brand entries in advtList are queued before the resources, only
                                // when they have no bitmap yet, and whatever the icon setting.
                                for (int i = 0; i < advtList.size(); i++) {
                                    if (advtList.get(i).ricon == null) {
                                        Future ff = pool
                                                .submit(new requestIcon(
                                                        context, ftabid,
                                                        ctabid, advtList.get(i)));
                                        flist.add(ff);
                                    }
                                }
                                // update resource icon
                                for (ResData rd : iconList) {
                                    if (rd.riconRequested)
                                        continue;
                                    if (rd.rtype.equals("res")
                                            || rd.rtype.equals("sort")) {
                                        if (SettingData.icon) {
                                            Future f = pool
                                                    .submit(new requestIcon(
                                                            context, ftabid,
                                                            ctabid, rd));
                                            flist.add(f);
                                        } else {
                                            rd.isDefaultIcon = true;
                                            rd.isSetIcon = false;
                                        }
                                        continue;
                                    }
                                    if (rd.rfee != null
                                            && (rd.rfee
                                                    .equalsIgnoreCase("link")
                                                    || rd.rfee
                                                            .equalsIgnoreCase("rsdetail") || rd.rfee
                                                        .equalsIgnoreCase("reslist"))) {
                                        Future f = pool
                                                .submit(new requestIcon(
                                                        context, ftabid,
                                                        ctabid, rd, rd.rmade));
                                        flist.add(f);
                                    } else {
                                        Future f = pool
                                                .submit(new requestIcon(
                                                        context, ftabid,
                                                        ctabid, rd));
                                        flist.add(f);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case ListDataIcon_Type_PageData_details:
                        try {
                            if (pool == null) {
                                pool = Executors.newFixedThreadPool(1);
                            }
                            if (pool.isShutdown()) {
                                pool = Executors.newFixedThreadPool(1);
                            }
                            // The main icon of the detail page is queued only when both tabs
                            // exist, rd is not yet loaded and icons are enabled; rd must be the
                            // ResData passed to SetListDataIcon.
                            if ((Utility_DownLoad.GetFtabData() != null)
                                    && (Utility_DownLoad.GetCtabData() != null)) {
                                String ftabid = Utility_DownLoad.GetFtabData().fid;
                                String ctabid = Utility_DownLoad.GetCtabData().cid;
                                if (!rd.riconRequested && SettingData.icon) {
                                    // below icon middle
                                    Future f = pool.submit(new requestIcon(
                                            context, ftabid, ctabid, rd));
                                    flist.add(f);
                                }
                            }

                            // Each screenshot gets an index-only task, which reads its URL from
                            // rpicsListUrl and stores the bitmap in rpicsList at the same index,
                            // so both arrays must line up. Any exception in this case is dropped
                            // silently.
                            if (SettingData.screenshots
                                    && RsDetailPageActivity.pagedata_details.rpicsListUrl != null) {
                                // resource bottom screenshot picture show
                                // 资源详细页面截图列表
                                for (int i = 0; i < RsDetailPageActivity.pagedata_details.rpicsListUrl.length; i++) {
                                    Future f = pool.submit(new requestIcon(
                                            context, i));
                                    flist.add(f);
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case ListDataIcon_Type_PageData_details2:
                        try {
                            // resource Top brand Advertisements
                            // 资源广告小图–显示在资源详细页面上方
                            if (pool == null) {
                                pool = Executors.newFixedThreadPool(1);
                            }
                            if (pool.isShutdown()) {
                                pool = Executors.newFixedThreadPool(1);
                            }
                            // Every brand picture URL is queued with its index, without checking
                            // the icon setting; the task writes the result into rbpicList at that
                            // index.
                            for (int i = 0; i < RsDetailPageActivity.pagedata_details.rbpicListUrl.length; i++) {
                                Future f = pool
                                        .submit(new requestIcon(context, i,
                                                RsDetailPageActivity.pagedata_details.rbpicListUrl[i]));
                                flist.add(f);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case ListDataIcon_Type_PageData_details3:
                        // resource Below related recommendation
                        // 资源下面相关推荐
                        try {
                            if (pool == null) {
                                pool = Executors.newFixedThreadPool(1);
                            }
                            if (pool.isShutdown()) {
                                pool = Executors.newFixedThreadPool(1);
                            }
                            // Related resources are only fetched when icons are enabled; each task
                            // carries its index so it can update resList[index] directly.
                            if (SettingData.icon) {
                                for (int i = 0; i < RsDetailPageActivity.pagedata_details.resList.length; i++) {
                                    Future f = pool
                                            .submit(new requestIcon(
                                                    context,
                                                    i,
                                                    RsDetailPageActivity.pagedata_details.resList[i].riconUrl));
                                    flist.add(f);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case ListDataIcon_Type_PageData_search:
                        // Search results are not tied to a tab, so the ids are empty, and every
                        // entry is fetched the single-picture way.
                        iconList = PageData_search.resList;
                        if (iconList != null) {
                            try {
                                if (pool == null) {
                                    pool = Executors.newFixedThreadPool(1);
                                }
                                if (pool.isShutdown()) {
                                    pool = Executors.newFixedThreadPool(1);
                                }
                                if (SettingData.icon) {
                                    for (ResData rd : iconList) {
                                        if (rd.riconRequested)
                                            continue;
                                        Future f = pool.submit(new requestIcon(
                                                context, "", "", rd));
                                        flist.add(f);
                                    }
                                }

                            } catch (Exception e) {
                            }
                        }
                        break;
                    case ListDataIcon_Type_PageData_loopWidget:
                        // Loop-widget entries are skipped when they already hold a bitmap rather
                        // than by riconRequested, and they ignore the icon setting.
                        iconList = PageData_homeData.loopWidget;
                        if (iconList != null) {
                            try {
                                if (pool == null) {
                                    pool = Executors.newFixedThreadPool(1);
                                }
                                if (pool.isShutdown()) {
                                    pool = Executors.newFixedThreadPool(1);
                                }
                                for (ResData rd : iconList) {
                                    if (rd.ricon != null)
                                        continue;
                                    Future f = pool.submit(new requestIcon(
                                            context, "", "", rd));
                                    flist.add(f);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Cancel List Icon Show
     */
    public static void cancelListDataIcon() {
        // Nothing to cancel when no task was ever submitted.
        if ((flist == null) || (flist.size() == 0))
            return;
        try {
            // cancel(true) interrupts tasks that are running and stops queued ones from starting;
            // finished futures are left alone and the list itself is not cleared.
            for (Future f : flist) {
                if (!f.isDone()) {// 线程未完成
                    f.cancel(true);
                }
            }
        } catch (Exception e) {
        }

        // Tells Connect to stop bitmap transfers in progress; each task checks
        // Connect.BitmapCancel before its shared report, so cancelled work sends no update there.
        Connect.BitmapCancel();

    }

    /**
     * whether has net connect 是否有网络连接
     */
    public static boolean isNetConnect(Context context) {
        ConnectivityManager netManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline; otherwise the active
        // network's isAvailable decides.
        if (netManager != null
                && netManager.getActiveNetworkInfo() != null) {// 有网络连接
            return netManager.getActiveNetworkInfo().isAvailable();
        } else {// 无网络连接
            return false;
        }
    }

    /**
     * get rid string format
     * 
     * @param rid the rid get from cloud data 从云端数据获得的rid值
     * @return the hash code of rid as a string 返回rid的哈希值字符串
     */
    public static String formatRid(String rid) {
        // Turns a string into the decimal form of its hashCode, used as a cache file name: 'ab'
        // gives '3105', and negative hashes keep their '-' sign. A null argument throws
        // NullPointerException, and different strings can share a hash and so a file.
        return String.valueOf(rid.hashCode());
    }

    /**
     * Show a download notification that opens NotificationActivity 显示下载通知
     * 
     * @param context
     * @param data apps download information. apps 下载数据
     * @param title notification top text. 提示条上面所显示的文字
     * @param iconId the image which show at notification 将要显示在提示条上的图片
     * @param text the text which show at notification window 在提示条上显示的文字
     */
    @SuppressWarnings("static-access")
    public static void setNotiType(Context context, DownListData data,
            String title, int iconId, String text) {
        // rid must parse as an int, otherwise NumberFormatException reaches the caller. The same
        // id is the PendingIntent request code and the notification id, so each download keeps its
        // own notification and a later call with the same rid replaces it.
        int id = Integer.valueOf(data.rid);
        Intent notifyIntent = new Intent(context, NotificationActivity.class);
        // These extras let NotificationActivity rebuild the file location (path + name +
        // extension) and know the package and version.
        Bundle b = new Bundle();
        b.putString("fileId", data.rid);
        b.putString("fileExtensionName", data.fileExtensionName);
        b.putString("fileName", data.fileName);
        b.putString("filePath", data.filePath);
        b.putString("packageName", data.rpack);
        b.putInt("vervion", data.version);
        notifyIntent.putExtras(b);
        // NO_HISTORY keeps NotificationActivity out of the back stack once the user leaves it.
        notifyIntent.setFlags(notifyIntent.FLAG_ACTIVITY_NO_HISTORY);
        PendingIntent appIntent = PendingIntent.getActivity(context, id,
                notifyIntent, 0);
        // Create notification object, set the image and title and the
        // intent to open on click
        // 使用狀態通知欄，創建提示對像，并設置image和文字标题，还要設置點擊時跳转并通知的intent對象
        Notification myNoti = new Notification();
        // 設置圖標
        myNoti.icon = iconId;
        // Set notification title
        // 設置通知题目
        myNoti.tickerText = title;
        // Play the default sound when enabled in the settings
        if (SettingData.notify)
            myNoti.defaults = myNoti.DEFAULT_SOUND;
        // AUTO_CANCEL removes the notification when it is tapped.
        myNoti.flags = myNoti.FLAG_AUTO_CANCEL;

        // set notification window show message and jump intent object
        // 設置通知窗口顯示的信息和点击后跳转并通知的intent对像
        myNoti.setLatestEventInfo(context, title, text, appIntent);
        // Real handle the notification
        // 真正用来处理通知的对象
        NotificationManager myNotiManager = (NotificationManager) context
                .getSystemService(context.NOTIFICATION_SERVICE);
        myNotiManager.notify(id, myNoti);
    }

    public static void setNotiType(Context context, String title, int iconId,
            String text) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = iconId;
        notification.tickerText = title;
        if (SettingData.notify)
            notification.defaults = notification.DEFAULT_SOUND;
        notification.flags = notification.FLAG_AUTO_CANCEL;
        Intent intent2 = new Intent(context, SellelixService.class);
        intent2.putExtra("StartServiceTask", 8);
        // A fixed id is used for both the request code and the notification, so each call replaces
        // the same notification. A tap starts SellelixService with task 8.
        PendingIntent contentIntent = PendingIntent.getService(context,
                1008, intent2, 0);
        notification.setLatestEventInfo(context, title, text, contentIntent);
        notificationManager.notify(1008,
                notification);
    }

    // set login activation reminder
    public static void setNotiType_Login(Context context, String title,
            int iconId, String text) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = iconId;
        notification.tickerText = title;
        if (SettingData.notify)
            notification.defaults = notification.DEFAULT_SOUND;
        notification.flags = notification.FLAG_AUTO_CANCEL;
        // A tap opens LoginActivity; the fixed id means repeated calls replace one notification
        // rather than stacking.
        Intent intent2 = new Intent(context, LoginActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                314156, intent2, 0);
        notification.setLatestEventInfo(context, title, text, contentIntent);
        notificationManager.notify(314156,
                notification);
    }

    /** DEL notification message 删除通知信息 */
    public static void cancelNotify(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // id must be the one passed to notify, e.g. Integer.valueOf(rid) for download
        // notifications or the fixed ids used above.
        notificationManager.cancel(id);
    }

    // 计算滑动角度
    public static int getAngle(float x1, float y1, float x2, float y2) {
        // Returns the angle of the swipe from the horizontal in whole degrees, 0 to 90, since both
        // deltas are absolute. For (0,0) to (3,4): z is 5, asin(4/5) is about 53.13 degrees, so
        // 53.
        float x = Math.abs(x1 - x2);
        float y = Math.abs(y1 - y2);
        double z = Math.sqrt(x * x + y * y);
        // When both points coincide z is 0 and y / z is NaN; Math.round of NaN gives 0, so no
        // motion reads as horizontal.
        int degrees = Math.round((float) (Math.asin(y / z) / Math.PI * 180));
        return degrees;
    }

    /**
     * get icon from local storage 从本地获得icon图标
     * 
     * @param res specify ResData icon 指定的ResData里面的图标
     */
    public static void GetIcon(ResData res) {
        // Only resources still showing the default icon are reloaded; for any other resource, or
        // when storage is missing, isDefaultIcon is forced to true and nothing is decoded.
        String folder = getIconPath();
        if (!res.isDefaultIcon || folder == null) {
            res.isDefaultIcon = true;
            return;
        }
        // Without an rtype the cache file name cannot be chosen, so the flags stay untouched.
        if (res.rtype == null) {
            return;
        }
        // res and sort icons are cached under the plain name hash + extension, e.g. riconUrl 'ab'
        // maps to '3105.jpg' in the Picture folder; a decode failure leaves ricon null and the
        // entry falls back to default.
        if (res.rtype.equals("res") || res.rtype.equals("sort")) {// 图片或者资源
            try {
                res.ricon = BitmapFactory.decodeFile(
                        folder + formatRid(res.riconUrl)
                                + getFileExtension(res.riconUrl), options);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (res.ricon == null) {
                res.riconRequested = false;
                res.isDefaultIcon = true;
            } else {
                res.riconRequested = true;
                res.isDefaultIcon = false;
            }
            return;

        }
        try {
            String rscore = res.rscore;
            // Cache names follow what requestIcon writes: link, rsdetail and reslist entries load
            // two '_adv1' files, one keyed by riconUrl and one by rmade, and count as loaded only
            // when both decode.
            if (res.rfee != null
                    && (res.rfee.equalsIgnoreCase("link")
                            || res.rfee.equalsIgnoreCase("rsdetail") || res.rfee
                                .equalsIgnoreCase("reslist"))) {
                res.ricon = BitmapFactory.decodeFile(
                        folder + formatRid(res.riconUrl) + "_adv1"
                                + getFileExtension(res.riconUrl), options);
                res.ricon2 = BitmapFactory.decodeFile(
                        folder + formatRid(res.rmade) + "_adv1"
                                + getFileExtension(res.rmade), options);
                if ((res.ricon != null) && (res.ricon2 != null)) {
                    res.riconRequested = true;
                } else {
                    res.riconRequested = false;
                }
            } else {
                String rscore1 = res.rscore;
                // Other entries pick '_adv3' when rscore is 'yes' and '_adv2' otherwise. Only
                // riconRequested is updated in this part; isDefaultIcon keeps its value.
                if (res.rscore != null && res.rscore.equals("yes")) {
                    res.ricon = BitmapFactory.decodeFile(
                            folder + formatRid(res.riconUrl) + "_adv3"
                                    + getFileExtension(res.riconUrl), options);
                } else {
                    res.ricon = BitmapFactory.decodeFile(
                            folder + formatRid(res.riconUrl) + "_adv2"
                                    + getFileExtension(res.riconUrl), options);
                }
                if (res.ricon != null) {
                    res.riconRequested = true;
                } else {
                    res.riconRequested = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** get icon from local storage 从本地获得icon图标 */
    public static boolean getListIcon(Context content, ResData data) {
        // Requests a garbage collection before each decode; unlike GetIcon this method does not
        // check isDefaultIcon, so it always rereads the file.
        System.gc();
        boolean getIcon = true;
        String folder = getIconPath();
        if (folder == null) {
            data.isDefaultIcon = true;
            getIcon = false;
            return getIcon;
        }
        try {
            // Always reads the plain hash + extension name, whatever the rtype or rfee, and
            // returns true only when a bitmap was decoded, with both flags set to match.
            data.ricon = BitmapFactory.decodeFile(
                    folder + formatRid(data.riconUrl)
                            + getFileExtension(data.riconUrl), options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data.ricon == null) {
            data.isDefaultIcon = true;
            data.riconRequested = false;
            getIcon = false;
        } else {
            data.isDefaultIcon = false;
            data.riconRequested = true;
        }
        return getIcon;
    }

    /**
     * get icon from local storage file 从本地存储文件获得icon图标
     * 
     * @param index the icon file index 图标文件的索引
     */
    public static boolean getListIcon2(Context content, int index) {
        ResData data = null;
        try {
            // The entry comes from the current ctab's ResList; a missing tab or an index out of
            // range is caught and ends with false below.
            data = Utility_DownLoad.GetCtabData().ResList[index];
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean getIcon = true;
        String folder = getIconPath();
        // When storage is missing but the entry exists, only isDefaultIcon is set; riconRequested
        // keeps its value.
        if (folder == null || data == null) {
            if (data != null) {
                data.isDefaultIcon = true;
            }
            getIcon = false;
            return getIcon;
        }
        try {
            // Uses the '_adv1' pair for link-like rfee values and '_adv2' for the rest, without
            // the rscore '_adv3' name of GetIcon. The result depends only on ricon, so a missing
            // second picture still counts as loaded.
            if (data.rfee != null
                    && (data.rfee.equalsIgnoreCase("link")
                            || data.rfee.equalsIgnoreCase("rsdetail") || data.rfee
                                .equalsIgnoreCase("reslist"))) {
                data.ricon = BitmapFactory.decodeFile(
                        folder + formatRid(data.riconUrl) + "_adv1"
                                + getFileExtension(data.riconUrl), options);
                data.ricon2 = BitmapFactory.decodeFile(
                        folder + formatRid(data.rmade) + "_adv1"
                                + getFileExtension(data.rmade), options);
            } else {
                data.ricon = BitmapFactory.decodeFile(
                        folder + formatRid(data.riconUrl) + "_adv2"
                                + getFileExtension(data.riconUrl), options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data.ricon == null) {
            data.isDefaultIcon = true;
            data.riconRequested = false;
            getIcon = false;
        } else {
            data.isDefaultIcon = false;
            data.riconRequested = true;
        }
        return getIcon;
    }

    /**
     * obtain icon image from local storage file in adv. 获取广告page中从本地存储文件获得icon图标
     * 
     * @param index
     */
    public static boolean getListIcon2adv(Context content, int index) {
        // The index is not range-checked, so it must be valid for the current adv page.
        ResData data = PageData_adv.currentData.ResList[index];
        boolean getIcon = true;
        String folder = getIconPath();
        // Like GetIcon, only entries still marked default are reloaded; others are forced to
        // default and report false.
        if (!data.isDefaultIcon || folder == null) {
            data.isDefaultIcon = true;
            getIcon = false;
            return getIcon;
        }
        try {
            if (data.rfee != null
                    && (data.rfee.equalsIgnoreCase("link")
                            || data.rfee.equalsIgnoreCase("rsdetail") || data.rfee
                                .equalsIgnoreCase("reslist"))) {

                data.ricon = BitmapFactory.decodeFile(
                        folder + formatRid(data.riconUrl) + "_adv1"
                                + getFileExtension(data.riconUrl), options);
                data.ricon2 = BitmapFactory.decodeFile(
                        folder + formatRid(data.rmade) + "_adv1"
                                + getFileExtension(data.rmade), options);

            } else {
                data.ricon = BitmapFactory.decodeFile(
                        folder + formatRid(data.riconUrl) + "_adv2"
                                + getFileExtension(data.riconUrl), options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data.ricon == null) {
            data.isDefaultIcon = true;
            data.riconRequested = false;
            getIcon = false;
        } else {
            data.isDefaultIcon = false;
            data.riconRequested = true;
        }
        return getIcon;
    }

    /**
     * get widget icon from local storage file
     * 
     * @param content
     * @param dld
     */
    public static Bitmap getWidgetIcon(Context content, DownListData dld) {
        // Reads the '.png' name that the loop-widget branch of requestIcon writes, so both must
        // keep the same fixed extension. Returns null for a null dld, missing storage or a missing
        // file, and also stores the result in dld.ricon.
        String folder = getIconPath();
        Bitmap bitmap = null;
        if (dld != null && folder != null) {
            try {
                dld.ricon = BitmapFactory.decodeFile(folder + formatRid(dld.riconUrl)
                        + ".png", options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bitmap = dld.ricon;
        }
        return bitmap;
    }

    /**
     * Stream field reassigned on each saveBitmap call.
     */
    private static FileOutputStream fos = null;

    /**
     * save bitmap to specific file 保存图片文件到指定文件里面
     * 
     * @param bitm the bitmap will be saved will be accepted from cloud server
     *            and default icon
     *            将保存图标数据，有可能是从服务器获得的图标数据，也有可能是默认的图标数据
     * @param file target file 存储文件所指向的路径
     */
    public static void saveBitmap(Bitmap bitm, File file) {
        // The old file is deleted and recreated, so append mode still writes a fresh file. A null
        // or recycled bitmap leaves an empty file behind; PNG is lossless, so the quality value 80
        // has no effect.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            fos = new FileOutputStream(file, true);
            if (bitm != null && !bitm.isRecycled()) {
                bitm.compress(Bitmap.CompressFormat.PNG, 80, fos);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zoom bitmap 缩放图片
     * 
     * @param bmp bitmap object 位图对象
     * @param scaleW X-axis 的缩放率
     * @param scaleH Y-axis 的缩放率
     */
    public static Bitmap scaleBitmap(Bitmap bmp, float scaleW, float scaleH) {
        // No scaling returns the same instance, not a copy, so callers must not recycle it as if
        // it were new.
        if (scaleW == 1.0f && scaleH == 1.0f) {// 不需要缩放
            return bmp;
        }
        if (bmp == null) {// 无图片
            return bmp;
        }
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Filtering is on, so scaled icons are smoothed; a 96 by 96 icon scaled by 0.5 becomes 48
        // by 48.
        matrix.postScale(scaleW, scaleH);
        // 得到新的图片
        Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                bmp.getHeight(), matrix, true);
        return resizeBmp;
    }

    /**
     * send information message 发送短信
     * 
     * @param number target number which send information to 短信接收号码
     * @param body information body 短信内容
     */
    public static void smsSend(Context context, String number, String body) {
        // Both number and body must be non-empty; otherwise only the failure toast is shown and
        // nothing is sent.
        boolean isError = false;
        if (number == null || number.equals("")) {
            isError = true;
        }
        if (body == null || body.equals("")) {
            isError = true;
        }
        if (isError) {
            Toast.makeText(context, R.string.str_smsfaild, Toast.LENGTH_SHORT)
                    .show();
        } else {
            SmsManager smsMgr = SmsManager.getDefault();
            // The sent-status broadcast uses the action 'SMS_SEND_ACTION' with request code 0, so
            // sends share one PendingIntent; no delivery report is requested.
            Intent itSend = new Intent("SMS_SEND_ACTION");
            PendingIntent mSendPi = PendingIntent.getBroadcast(
                    context.getApplicationContext(), 0, itSend, 0);
            try {
                // Exceptions from the SMS manager, such as a missing send permission, are shown as
                // the regist_fail toast.
                smsMgr.sendTextMessage(number, null, body, mSendPi, null);
            } catch (Exception e) {
                Toast.makeText(context, R.string.regist_fail,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * share apps to friends 分享应用给好友
     */
    public static void share(Context context, File file) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        String type = "";
        // A null or missing file falls back to sharing text built from PhoneData.content followed
        // by PhoneData.url.
        if (file == null || !file.exists()) {
            type = "text/plain";
            String content = PhoneData.content + PhoneData.url;
            intent.putExtra(Intent.EXTRA_TEXT, content);
        } else {
            // Existing files are shared as a stream with the type from getMIMEType, e.g. an apk as
            // the package-archive type.
            type = Utility.getMIMEType(file.getName());
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(file));
        }
        if (type != null) {
            intent.setType(type);
            context.startActivity(Intent.createChooser(intent, "分享"));
        }

    }

    /**
     * share apps to friends 分享应用给好友
     */
    public static void share(Context context, String recommendString,
            String apkUrl) {

        // The text is the recommendation followed directly by the URL, with no separator added.
        Intent intent = new Intent(Intent.ACTION_SEND);
        String type = "text/plain";
        String content = recommendString + apkUrl;
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType(type);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * get a copy of the bitmap dimmed by a translucent black overlay
     * 得到一个加半透明黑色遮罩的bitmap对象
     */
    public static Bitmap getCoutntsBitmap(Bitmap bitmap) {
        // A null input returns null without touching output.
        if (bitmap == null) {
            return bitmap;
        }
        // Draws the source onto a new ARGB_8888 bitmap of the same size, then fills it with
        // 0x80000000, black at half alpha, which dims the copy; the source bitmap is not modified.
        output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, rect, rect, paint);
        canvas.drawColor(0x80000000);
        return output;
    }

    /**
     * Frees the last bitmap returned by getCoutntsBitmap; any view still showing it must drop it
     * first. Earlier results are no longer reachable from here.
     */
    public static void recycleBitmap() {
        if (output != null && !output.isRecycled()) {
            output.recycle();
        }
    }

    /**
     * save text to file in GBK encoding 以GBK编码保存文本到文件
     * 
     * @param file
     */
    public static boolean saveTextFile(File file, String str) {
        try {
            // The file is deleted and recreated before writing, so a later failure, e.g. a null
            // str, leaves an empty file and returns false.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);
            // Text is encoded as GBK, so readers must decode with the same charset.
            fos.write(str.getBytes("GBK"));
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /*
     * 请求下载icon线程，返回下载后的icon图片
     */
    static class requestIcon implements Runnable {
        /**
         * Downloads one picture (two for the two-icon constructor), caches it in the icon folder
         * and reports through IDataChange. Which page it updates depends on the type recorded
         * when it is created.
         */
        private String url, url2;
        /**
         * Tab ids used for the database update; empty for search, adv and widget tasks and null
         * for index-based tasks.
         */
        private String fid;
        private String cid;
        /**
         * The entry that receives the bitmap and flags; null for the index-only constructors,
         * which write into detail-page arrays instead.
         */
        private ResData icondata;

        private Context context;
        private Bitmap icon;
        private Bitmap icon2;
        private int index;
        /**
         * Set once a picture is in hand; the shared report at the end is only sent when it is
         * true.
         */
        private boolean isSendMsg;
        private IDataChange iDataChange;
        /**
         * True only for the two-picture constructor; the ResData and adv branches then fetch url2
         * as well and save both under '_adv1' names.
         */
        private boolean isIcon2 = false;
        private final int iconType = ListDataIcon_Type;

        /**
         * Placeholder decoded from R.drawable.adv1 each time a two-picture task is constructed,
         * shared by all tasks.
         */
        private static Bitmap defaulticon2;

        /**
         * For detail-page screenshots: the URL is read from rpicsListUrl right away, so the array
         * must already hold index. Every constructor casts the context to IDataChange, so a
         * context that does not implement it throws here.
         */
        public requestIcon(Context ctx, int index) {
            this.index = index;
            url = RsDetailPageActivity.pagedata_details.rpicsListUrl[index];
            context = ctx;
            iDataChange = (IDataChange) ctx;
        }

        /**
         * For detail brand pictures and related resources, where the caller supplies the URL and
         * the result is written by index.
         */
        public requestIcon(Context ctx, int index, String tmpurl) {
            this.index = index;
            url = tmpurl;
            context = ctx;
            iDataChange = (IDataChange) ctx;
        }

        /**
         * For list entries: the URL comes from data.riconUrl, so data must not be null.
         */
        public requestIcon(Context ctx, String ftabid, String ctabid,
                ResData data) {
            fid = ftabid;
            cid = ctabid;
            icondata = data;
            url = data.riconUrl;
            context = ctx;
            iDataChange = (IDataChange) ctx;
        }

        public requestIcon(Context ctx, String ftabid, String ctabid,
                ResData data, String url2) {
            fid = ftabid;
            cid = ctabid;
            icondata = data;
            url = data.riconUrl;
            this.url2 = url2;
            context = ctx;
            iDataChange = (IDataChange) ctx;
            isIcon2 = true;
            defaulticon2 = BitmapFactory.decodeResource(ctx.getResources(),
                    R.drawable.adv1);
        }

        @Override
        public void run() {
            try {
                // Waits 100 ms before every download; an interruption here is ignored and the task
                // goes on.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            // Branches on the type recorded when this task was created, so a later call to
            // SetListDataIcon does not change which branch it takes.
            switch (iconType) {
                case ListDataIcon_Type_PageData_details://
                    // Detail-page task: with icondata it is the main icon, written to the entry
                    // and saved to the database under fid and cid; without it the bitmap goes into
                    // rpicsList at index. A failed download returns without a message.
                    Connect con = new Connect(iDataChange);
                    icon = con.GetNetBitmap(url, context);
                    if (icon != null) {
                        isSendMsg = true;
                        if (icondata != null) {
                            icondata.ricon = icon;
                            icondata.riconRequested = true;
                            if (db == null) {
                                db = new DBAdapter(context);
                            }
                            db.open();
                            db.updateAppsList(fid, cid, icondata);
                            db.close();
                        } else {
                            RsDetailPageActivity.pagedata_details.rpicsList[index] = icon;
                        }
                    } else {
                        return;
                    }
                    break;
                // List task. isSendMsg is set before downloading, but each failure path returns
                // early, so a failed download sends no message.
                case ListDataIcon_Type_ResData:
                    con = new Connect(iDataChange);
                    isSendMsg = true;
                    // Entries with rscore 'yes' take a separate path: one picture, scaled for 240
                    // or 320 pixel wide screens and cached as '_adv3', without updating the flags
                    // or the database.
                    if (icondata.rscore != null && icondata.rscore.equals("yes")) {
                        icon = con.GetNetBitmap(url, context);
                        // shrink the icon on small screens
                        if (HomePageActivity.HomePage != null) {
                            // A 240 wide screen halves the picture and a 320 wide screen scales it
                            // by 0.66; other widths keep it as downloaded. scaleBitmap returns
                            // null for null, so the null check after it still applies.
                            if (HomePageActivity.HomePage.iScreenWitch == 240) {
                                icon = Utility.scaleBitmap(icon, 0.5f, 0.5f);
                            } else if (HomePageActivity.HomePage.iScreenWitch == 320) {
                                icon = Utility.scaleBitmap(icon, 0.66f, 0.66f);
                            }
                        }
                        if (icon == null) {
                            return;
                        }
                        icondata.ricon = icon;
                        String folderScore = Utility.getIconPath();
                        if (folderScore != null) {
                            File file = new File(folderScore
                                    + formatRid(icondata.riconUrl) + "_adv3"
                                    + Utility.getFileExtension(url));
                            Utility.saveBitmap(icon, file);
                        }
                        break;
                    }
                    if (!isIcon2) {
                        icon = con.GetNetBitmap(url, context);
                        if (icon != null) {
                            icondata.ricon = icon;
                        } else {
                            return;
                        }
                    } else {
                        // If the first picture fails nothing is assigned; if the second fails,
                        // icondata already holds the first picture but its flags are not updated
                        // and no message is sent.
                        icon = con.GetNetBitmap(url, context);
                        if (icon == null) {
                            icon = defaulticon2;
                            return;
                        }
                        icondata.ricon = icon;
                        icon2 = con.GetNetBitmap(url2, context);
                        if (icon2 == null) {
                            icon2 = defaulticon2;
                            return;
                        }
                        icondata.ricon2 = icon2;
                    }
                    // isDefaultIcon false and riconRequested true stop SetListDataIcon from
                    // queuing this entry again and GetIcon from reloading it from disk.
                    icondata.isDefaultIcon = false;
                    icondata.riconRequested = true;
                    icondata.isSetIcon = false;// Icon display again
                    icondata.firstRefresh = true;
                    // Only entries with respage 1 are written to the database.
                    if (icondata.respage == 1) {
                        if (db == null) {
                            db = new DBAdapter(context);
                        }
                        db.open();
                        db.updateAppsList(fid, cid, icondata);
                        db.close();
                    }
                    // Files are named to match GetIcon and getListIcon2: two '_adv1' files for a
                    // two-picture entry, the plain name for res, pic and sort, and '_adv2' for
                    // anything else. Without storage the picture stays in memory only and the
                    // entry is marked default with firstRefresh off.
                    String folder = Utility.getIconPath();
                    if (isIcon2) {
                        if (folder != null) {
                            File file = new File(folder
                                    + formatRid(icondata.riconUrl) + "_adv1"
                                    + Utility.getFileExtension(url));
                            File file2 = new File(folder
                                    + formatRid(icondata.rmade) + "_adv1"
                                    + Utility.getFileExtension(url2));
                            Utility.saveBitmap(icon, file);
                            Utility.saveBitmap(icon2, file2);
                        } else {
                            icondata.isDefaultIcon = true;
                            icondata.firstRefresh = false;
                        }
                    } else {
                        if (folder != null) {
                            if (icondata.rtype.equals("res")
                                    || (icondata.rtype.equals("pic"))
                                    || (icondata.rtype.equals("sort"))) {// 图片
                                File file = new File(folder
                                        + formatRid(icondata.riconUrl)
                                        + Utility.getFileExtension(url));
                                Utility.saveBitmap(icon, file);
                            } else {
                                File file = new File(folder
                                        + formatRid(icondata.riconUrl)
                                        + "_adv2"
                                        + Utility.getFileExtension(url));
                                Utility.saveBitmap(icon, file);
                            }
                        } else {
                            icondata.isDefaultIcon = true;
                            icondata.firstRefresh = false;
                        }
                    }
                    break;
                // Brand picture on the detail page: stored in rbpicList at index only and not
                // cached on disk.
                case ListDataIcon_Type_PageData_details2:
                    con = new Connect(iDataChange);
                    icon = con
                            .GetNetBitmap(
                                    url,
                                    context);
                    if (icon != null) {
                        isSendMsg = true;
                        RsDetailPageActivity.pagedata_details.rbpicList[index] = icon;
                    } else
                        return;
                    break;
                // Related resource: updates resList[index], caches under the hash of the URL
                // itself, and reports with what 4 instead of the shared what 5 message. Its obj is
                // icondata, which is null for this index-based task.
                case ListDataIcon_Type_PageData_details3:
                    con = new Connect(iDataChange);
                    icon = con.GetNetBitmap(url, context);
                    if (icon != null) {
                        isSendMsg = true;
                        RsDetailPageActivity.pagedata_details.resList[index].ricon = icon;
                        RsDetailPageActivity.pagedata_details.resList[index].isDefaultIcon = false;
                        String folder_detail3 = Utility.getIconPath();
                        if (folder_detail3 != null) {
                            File file = new File(
                                    folder_detail3
                                            + formatRid(url)
                                            + Utility.getFileExtension(url));
                            Utility.saveBitmap(icon, file);
                        }
                        if (!isSendMsg)
                            return;
                        Message msg1 = null;
                        Bundle b1 = new Bundle();
                        msg1 = Message.obtain();
                        b1.putString("DataChanged", "true");
                        msg1.what = 4;
                        msg1.obj = icondata;
                        msg1.setData(b1);
                        // receiveMessage runs on the pool thread, not the UI thread; the bundle is
                        // cleared after it returns, and the return skips the shared report below,
                        // including its BitmapCancel check.
                        iDataChange.receiveMessage(msg1);
                        b1.clear();
                        return;
                    } else
                        return;
                // Search result: on success the entry is marked loaded and saved under the plain
                // hash + extension name, the same name getListIcon reads.
                case ListDataIcon_Type_PageData_search:
                    con = new Connect(iDataChange);
                    icon = con.GetNetBitmap(url,
                            context);
                    if (icon != null) {
                        isSendMsg = true;
                        icondata.ricon = icon;
                        icondata.isDefaultIcon = false;
                        icondata.riconRequested = true;
                        icondata.isSetIcon = false;
                        icondata.firstRefresh = true;
                        String folder2 = Utility.getIconPath();
                        if (folder2 != null) {
                            File file = new File(folder2
                                    + formatRid(icondata.riconUrl)
                                    + Utility.getFileExtension(url));
                            Utility.saveBitmap(icon, file);
                        } else {
                            icondata.isDefaultIcon = true;
                            icondata.firstRefresh = false;
                        }
                    } else
                        return;
                    break;
                // Adv slideshow entry: same download and flag rules as the list branch but without
                // the rscore path or a database update. Only res and pic keep the plain file name;
                // other types, sort included, are saved with '_adv2'.
                case ListDataIcon_Type_PageData_AdvData:
                    con = new Connect(iDataChange);
                    isSendMsg = true;
                    if (isIcon2) {
                        icon = con.GetNetBitmap(url, context);
                        if (icon == null) {
                            icon = defaulticon2;
                            return;
                        }
                        icondata.ricon = icon;

                        icon2 = con.GetNetBitmap(url2, context);
                        if (icon2 == null) {
                            icon2 = defaulticon2;
                            return;
                        }
                        icondata.ricon2 = icon2;
                    } else {
                        icon = con.GetNetBitmap(url, context);
                        if (icon != null) {
                            icondata.ricon = icon;
                        } else {
                            return;
                        }
                    }
                    icondata.isDefaultIcon = false;
                    icondata.riconRequested = true;
                    icondata.isSetIcon = false;
                    icondata.firstRefresh = true;
                    String folders = Utility.getIconPath();
                    if (isIcon2) {
                        if (folders != null) {
                            File file = new File(folders
                                    + formatRid(icondata.riconUrl) + "_adv1"
                                    + Utility.getFileExtension(url));
                            File file2 = new File(folders
                                    + formatRid(icondata.rmade) + "_adv1"
                                    + Utility.getFileExtension(url2));
                            Utility.saveBitmap(icon, file);
                            Utility.saveBitmap(icon2, file2);
                        } else {
                            icondata.isDefaultIcon = true;
                            icondata.firstRefresh = false;
                        }
                    } else {
                        if (folders != null) {
                            if (icondata.rtype.equals("res")
                                    || (icondata.rtype.equals("pic"))) {// 图片
                                File file = new File(folders
                                        + formatRid(icondata.riconUrl)
                                        + Utility.getFileExtension(url));
                                Utility.saveBitmap(icon, file);
                            } else {
                                File file = new File(folders
                                        + formatRid(icondata.riconUrl)
                                        + "_adv2"
                                        + Utility.getFileExtension(url));
                                Utility.saveBitmap(icon, file);
                            }
                        } else {
                            icondata.isDefaultIcon = true;
                            icondata.firstRefresh = false;
                        }
                    }

                    break;
                // Loop-widget entry: always saved as hash + '.png' whatever the URL extension,
                // which is the name getWidgetIcon reads.
                case ListDataIcon_Type_PageData_loopWidget:
                    con = new Connect(iDataChange);
                    icon = con.GetNetBitmap(url, context);
                    if (icon != null) {
                        isSendMsg = true;
                        icondata.ricon = icon;
                        icondata.isDefaultIcon = false;
                        icondata.riconRequested = true;
                        icondata.isSetIcon = false;
                        icondata.firstRefresh = true;
                        String folder3 = Utility.getIconPath();
                        if (folder3 != null) {
                            File file = new File(folder3 + formatRid(icondata.riconUrl) + ".png");
                            Utility.saveBitmap(icon, file);
                        } else {
                            icondata.isDefaultIcon = true;
                            icondata.firstRefresh = false;
                        }
                    } else
                        return;
                    break;
            }
            // Reports what 5 with the updated entry unless Connect.BitmapCancel has been set, so
            // results of cancelled loads are dropped. The call is made directly on the pool
            // thread, and the bundle is cleared once the receiver returns, so receivers must copy
            // what they need.
            if (isSendMsg && !Connect.BitmapCancel) {
                Message msg = null;
                Bundle b = new Bundle();
                msg = Message.obtain();
                b.putString("DataChanged", "true");
                msg.what = 5;
                msg.obj = icondata;
                msg.setData(b);
                iDataChange.receiveMessage(msg);
                b.clear();
            }
        }
    }
}
