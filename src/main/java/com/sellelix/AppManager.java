/*
 * Static helpers for an app store client that work out each listed resource's button state, query
 * and act on installed and running packages, measure package and storage sizes, and keep click and
 * install counters. Button state comes from comparing a resource's package and version with
 * Utility_DownLoad.installApps, then is overridden by the download state from
 * Utility_DownLoad.getDownData. getPackageSize reads the static mContext, so getAppManager,
 * getInstalledAppList or the String overload of getApplicationDetail must have stored a context
 * first. Lists and counters that other screens read live in static fields.
 */
package com.sellelix;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.widget.Toast;

import com.sellelix.Data.DownListData;
import com.sellelix.Data.ResData;
import com.sellelix.Data.mPackageStats;
import com.sellelix.common.Utility_DownLoad;
import com.sellelix.ui.HomePageActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AppManager {

	public final static int TYPESOFTWAREMANAGER = 1;
	public final static int TYPEPROCESSMANAGER = 2;
	public static String isOpenWidget = "N";//是否打开窗口小部件
	public static String m_mds;
	/**
	 * Must be assigned before getResData is called, since that method iterates it directly.
	 */
	public static ArrayList<ResData> thirdUpdateArrayList;//第三方应用升级列表
	
	/**
	 * Click count per advertisement id; addAdvMapClick starts an id at 1 and adds one per later
	 * click.
	 */
	public static HashMap<String, Integer> mAdvMap = new HashMap<String, Integer>();
	/**
	 * Two counters per id: index 0 counts detail clicks and index 1 counts download clicks.
	 */
	public static HashMap<String, int[]> mWidgetMap = new HashMap<String, int[]>();
	
	
	private static AppManager mAppManager;
	/**
	 * Overwritten by every getAppManager call, so the most recent caller's context is the one
	 * getPackageSize uses.
	 */
	private static Context mContext;
	private AppManager()
	{}

	public static AppManager getAppManager(Context context)
	{
		mContext = context;
		if (mAppManager == null)
		{
			mAppManager = new AppManager();
		}
		return mAppManager;
	}
	
	/**
	 * Each element must be non-null. resState first gets 0, 1 or 2 from the installed apps, then
	 * the download state decides: in progress disables the button, and finished forces resState to
	 * 4. Example: installed version 3, net version 5 and a finished download give 2, then 4, with
	 * isEnable true.
	 */
	public static void setResButtonStateForList(ResData[] data){
		if(data != null){
			int len = data.length;
			int down = 0;
			for(int n = 0; n < len; n++){
				data[n].resState = getResButtonStateForLocalApps(data[n].rpack, data[n].version);
				down = IsDowning(data[n].rid);
				if(down == 1) {// 正在下载
					data[n].isEnable = false;
				}else// 未下载或已下载
				{
					data[n].isEnable = true;
					if(down == 2) {// 已下载
						data[n].resState = 4;
					}
				}
			}
		}
	}
	/**
	 * 判断 该下载内容的状态
	 * @param rid
	 * @return 返回1-正在下载，返回2-已下载，返回0-未下载
	 */
	public static int IsDowning(String rid){
		// A null id counts as not downloaded.
		if(rid == null) return 0;
		DownListData downData = Utility_DownLoad.getDownData(rid);
		if(downData == null){// 未下载
			return 0;
		}else if(downData.FileState == 5){// 已下载
			return 2;
		}else{// 正在下载
			return 1;
		}
	}
	
	/**
	 * Single-resource form of setResButtonStateForList, with the same rules; null input is
	 * ignored.
	 */
	public static void setResButtonStateForRes(ResData data){
		if(data != null){
			data.resState = getResButtonStateForLocalApps(data.rpack, data.version);
			int down = IsDowning(data.rid);
			if(down == 1) {// 正在下载
				data.isEnable = false;
			}else// 未下载或已下载
			{
				data.isEnable = true;
				if(down == 2) {// 已下载
					data.resState = 4;
				}
			}
		}
	}


	/**
	 * @category 获取获取资源对于软件的 button 按钮 状态
	 * @param packagename
	 * @param netversion
	 * @return 0 不存在  1 已安装_最新        2 可更新
	 */
	public static int getResButtonStateForLocalApps(String packagename, int netversion)
	{
		// With no installed list yet, every resource reads as not installed.
		List<DownListData> apps = Utility_DownLoad.installApps;
		if (apps == null)
			return 0;

		int appCount = apps.size();
		if (packagename != null)
		{
			try
			{
				// The first entry whose package matches, ignoring case, decides the result.
				// Example: installed version 7 gives 1 for net version 7 and 2 for net version 8.
				for (int index = 0; index < appCount; index++)
				{
					DownListData newInfo = apps.get(index);
					if (packagename.equalsIgnoreCase(newInfo.rpack) && netversion > newInfo.version)
						return 2;

					if (packagename.equalsIgnoreCase(newInfo.rpack) && netversion <= newInfo.version)
						return 1;
				}
			}catch (Exception e)
			{
				e.printStackTrace();
				// Any failure while scanning reports the resource as not installed.
				return 0;
			}
			
		}
		return 0;
	}


	/**
	 *
	 *        卸载指定android应用程序
	 * @param context
	 * @param packageName
	 */
	public static void unInstall(Context context, String packageName)
	{

		Uri packageURI = Uri.parse("package:" + packageName);
		// The system uninstall screen is started for the package, so removal still needs the user
		// to confirm.
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
	}

	/**
	 * 运行指定android应用程序
	 * @param context
	 * @param packageName
	 */
	public static void OpenApk(Context context, String packageName)
	{
		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		try
		{
			// Any exception from starting the launch intent, including when no launch intent is
			// found, is reported with the cantopen toast.
			context.startActivity(intent);
		}catch (Exception e)
		{
			Toast.makeText(context, R.string.cantopen, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * 关闭指定android应用程序
	 * @param context
	 * @param packageName
	 */
	public static void closeApk(Context context,String packageName){

		// The context is not used; closing only asks to kill the package's background processes.
		closeProcess(packageName);
	}


	/**
	 *关闭进程
	 * @param packageName
	 */
	public static void closeProcess(String packageName) {
		try
		{
			@SuppressWarnings("rawtypes")
			Class activityManagerNative = Class.forName("android.app.ActivityManagerNative");
			Method getDefault = activityManagerNative.getMethod("getDefault");
			Object amn = getDefault.invoke(activityManagerNative);
			Method killBackgroundProcesses = amn.getClass().getMethod("killBackgroundProcesses", String.class);
			killBackgroundProcesses.invoke(amn, packageName);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * @category
	 * @param context
	 * @return all non-system applications installed
	 */
	public static ArrayList<DownListData> getInstalledAppList(Context context)
	{
		// Stored so that later getPackageSize calls have a context.
		mContext = context;
		List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
		ArrayList<DownListData> mArrayList = new ArrayList<DownListData>();
		int count = packs.size();
		for (int i = 0; i < count; i++)
		{
			PackageInfo p = packs.get(i);
			// The store's own package is left out of the list.
			if(p.packageName.equals(GlobalConfig.KAIQIAPPSTORE_PACKAGENAME)){
				continue;
			}
			ApplicationInfo itemInfo = p.applicationInfo;
			// only display the non-system app info
			if ((itemInfo.flags & ApplicationInfo.FLAG_SYSTEM)== 0)
			{
				DownListData newInfo = new DownListData();
				newInfo.rpack = p.packageName;
				newInfo.version = p.versionCode;
				newInfo.rversion = p.versionName;
				mArrayList.add(newInfo);
			}
		}
		return mArrayList;
	}


	/**
	 * @category 获取指定已安装应用的详细信息
	 * @param context
	 * @param data
	 * @return DownListData
	 */
	public static DownListData getApplicationDetail(Context context, DownListData data)
	{
		// Null or empty package returns null; otherwise the same object is filled in and returned,
		// even when the lookup throws.
		if(data.rpack == null || data.rpack.equals("")){
			return null;
		}
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo p = pm.getPackageInfo(data.rpack, PackageManager.GET_ACTIVITIES);
			if (p != null)
			{
				data.rname = p.applicationInfo.loadLabel(pm).toString();
				data.ricon = drawableToBitmap(p.applicationInfo.loadIcon(pm));
				// Blocks until getPackageSize has its size callback.
				data.DownLoadTotalLength = (int)getPackageSize(data.rpack);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}


	/**
	 * @category 获取当前锁在任务列表
	 * @param context
	 * @return ArrayList<DownListData>
	 */
	public static ArrayList<DownListData> getRunningTasksList(Context context)
	{
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		//获取当前手机上运行的进程信息列表
		List<ActivityManager.RunningAppProcessInfo> tasks = manager.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = tasks.iterator();
		ArrayList<DownListData> arrayList = new ArrayList<DownListData>();
		PackageInfo p;
		PackageManager packageManager = context.getPackageManager();
		while (iterator.hasNext())
		{
			ActivityManager.RunningAppProcessInfo runingTasks = iterator.next();
			// The process name is used as the package name; a process whose name is not a package
			// fails the lookup and is skipped.
			String pakageName = runingTasks.processName;
			if(pakageName.equals(GlobalConfig.KAIQIAPPSTORE_PACKAGENAME)){
				continue;
			}
			try{
				p = packageManager.getPackageInfo(pakageName, PackageManager.GET_ACTIVITIES);
			}catch (Exception e){
				continue;
			}
			ApplicationInfo itemInfo = p.applicationInfo;
			// only display the non-system app info
			if ((itemInfo.flags & ApplicationInfo.FLAG_SYSTEM)== 0)
			{
				DownListData newInfo = new DownListData();
				newInfo.rname = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
				newInfo.rpack = p.packageName;
				newInfo.rversion = p.versionName;// 这里记录的是正在使用资源版本的版本信息
				newInfo.version = p.versionCode;// 这里记录的是正在使用资源版本的版本信息
				arrayList.add(newInfo);
			}
		}
		// Returns at once while a background thread refreshes the same entries.
		setApplicationDetail(arrayList);
		return arrayList;
	}
	
	
	/* 查看指定应用的大小 */
	public static long getPackageSize(String packageName){
		// Calls the hidden getPackageSizeInfo by reflection with a binder observer, then polls
		// every 10 ms until the callback sets doneFlag. The result is code plus cache plus data
		// size in bytes.
		mPackageStats mps = new mPackageStats();
		PackageManager pm = mContext.getPackageManager();
		try{
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Method getPackageSizeInfo = pm.getClass().getMethod(
					"getPackageSizeInfo", String.class,
					android.content.pm.IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(pm, packageName,
					new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(PackageStats pStats,
								boolean succeeded) {
							mps.cacheSize = pStats.cacheSize;
							mps.codeSize = pStats.codeSize;
							mps.dataSize = pStats.dataSize;
							mps.doneFlag = true;
						}
					});
			// 等待异步回调完成
			while(!mps.doneFlag){
				Thread.sleep(10);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return mps.codeSize + mps.cacheSize + mps.dataSize;
	}
	
	/**
	 * 
	 * @brief 将byte形式的数据转换成带单位(MB/KB/bit)的字符串
	 * @return String
	 */
	public static String resultBitTranslate(float value)
	{
		String result = "0";
		// Values within 0.00001 of zero print as "0".
		if (value > -1E-005 && value < 1.0E-005){
			return result;
		}
		int boundMillionTranslate = 1024 * 1024;
		int boundKilometerTranslate = 1024;

		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		df.setMaximumFractionDigits(2);

		// Bounds are strict: 1572864 gives 1.5MB, exactly 1048576 gives 1,024KB in an English
		// locale, and 500 gives 500.0bit because floats print with one decimal. Grouping and
		// decimal marks follow the default locale.
		if (value > boundMillionTranslate)
		{
			value = value / boundMillionTranslate;
			result = String.valueOf(df.format(value)) + "MB";
		}
		else if (value > boundKilometerTranslate)
		{
			value = value / boundKilometerTranslate;
			result = String.valueOf(df.format(value)) + "KB";
		}
		else
		{
			result = String.valueOf(value) + "bit";
		}
		return result;
	}
	
	/**
	 * @return long
	 * @brief 得到手机当前可用RAM
	 */
	public static long getAvailMemory(Context context)
	{
		Runtime.getRuntime();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Available RAM in bytes, as reported by the activity manager.
		return mi.availMem;
	}
	
	/**
	 * 将Drawable转换成Bitmap
	 * @param drawable
	 * @return 转换以后的Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable){
		// Sized to the drawable's intrinsic width and height; ARGB_8888 keeps transparency, while
		// opaque drawables use the smaller RGB_565.
		Bitmap bitmap = Bitmap.createBitmap(
				drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	
	/* 记录安装/卸载动作的集合 */
	public static ArrayList<DownListData> records_appManagerOperate;

	/**
	 * 记录安装/卸载操作
	 * @param upRes 进行操作应用的资源信息
	 * @param type 操作类型
	 */
	public static void recordAppOperate(DownListData upRes, String type){
		// The list is created on the first recorded operation.
		if(records_appManagerOperate == null){
			records_appManagerOperate = new ArrayList<DownListData>();
		}
		// A fresh record copies the id, name and versions, and stores the operation type in
		// rlogouttype.
		DownListData record = new DownListData();
		record.rid = upRes.rid;
		record.rname = upRes.rname;
		record.rversion = upRes.rversion;
		record.version = upRes.version;
		record.rlogouttype = type;
		records_appManagerOperate.add(record);
	}

	/**
	 * 获取内部存储总大小
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		// Multiplying by the long block count keeps the byte total in long range.
		return totalBlocks * blockSize;
	}

	/**
	 * 统计手机内存使用情况
	 * 
	 * @param context 使用的上下文
	 * @return 内存使用情况
	 */
	public static String countMemory(Context context) {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// The cast to long comes before multiplying so the product cannot overflow int.
		long availableSize = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		long totalSize = getTotalInternalMemorySize();
		long memorySize = totalSize -availableSize;
		// Reports internal storage used and total, not RAM; the text starts with the wording that
		// follows a count of running apps.
		String contentString =  "个应用正在运行， 内存占用（"+Formatter.formatFileSize(context, memorySize)
								+"/"+Formatter.formatFileSize(context, totalSize)+")";
		return contentString;
	}
	
	/**
	 * 获取选中项的详细信息
	 * @param list 需要访问的列表
	 */
	public static void setApplicationDetail(final List<DownListData> list){
		// Runs off the UI thread and needs HomePageActivity.HomePage to exist; openForWait and
		// closeForWait bracket the refresh.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (list == null) return;
				try {
					HomePageActivity.openForWait();
					DownListData data;
					int len = list.size();
					PackageInfo p = null;
					PackageManager pm = HomePageActivity.HomePage.getPackageManager();
					for (int i = 0; i < len; i++) {
						data = list.get(i);
						try {
							p = HomePageActivity.HomePage.getPackageManager().getPackageInfo(data.rpack, PackageManager.GET_ACTIVITIES);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(p != null){
							data.rname = pm.getApplicationLabel(p.applicationInfo).toString();
							data.rpack = p.packageName;
							data.rversion = p.versionName;
							data.version = p.versionCode;
						}
					}
					HomePageActivity.closeForWait();
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	/**
	 * @category 获取指定已安装应用的详细信息
	 * @param context
	 * @param packageName
	 * @return DownListData
	 */
	public static DownListData getApplicationDetail(Context context, String packageName){
		DownListData ret = null;
		if(packageName == null || packageName.equals("")){
			return null;
		}
		mContext = context;
		try{
			PackageManager pm = context.getPackageManager();
			// Created before the lookup, so an unknown package returns an empty entry; only a null
			// or empty name returns null.
			ret = new DownListData();
			PackageInfo p = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if(p != null){
				ret.rname = pm.getApplicationLabel(p.applicationInfo).toString();
				ret.rpack = p.packageName;
				ret.rversion = p.versionName;
				ret.version = p.versionCode;
				ret.rname = p.applicationInfo.loadLabel(pm).toString();
				ret.ricon = drawableToBitmap(p.applicationInfo.loadIcon(pm));
				ret.DownLoadTotalLength = (int)getPackageSize(ret.rpack);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	public static ResData getResData(String packageName) {
		// First exact, case-sensitive package match wins; null when none matches.
		for (ResData rd : AppManager.thirdUpdateArrayList) {
			if (packageName.equals(rd.rpack)) {
				return rd;
			}
		}
		return null;
	}
	
	public static void addAdvMapClick(String id) {
		if (mAdvMap.get(id) == null) {
			mAdvMap.put(id, 1);
		} else {
			int count = mAdvMap.get(id) + 1;
			mAdvMap.put(id, count);
		}
	}
	/**
	 * data of user click detail
	 * @param id
	 */
	public static void addWidgetMapDetailClick(String id) {
		if (mWidgetMap.get(id) == null) {
			mWidgetMap.put(id, new int[]{1, 0});
		} else {
			// The existing array is updated in place.
			int[] count = mWidgetMap.get(id);
			count[0]++;
			mWidgetMap.put(id, count);
		}
	}
	/**
	 * data of user click download
	 * @param id
	 */
	public static void addWidgetMapDownloadClick(String id) {
		if (mWidgetMap.get(id) == null) {
			mWidgetMap.put(id, new int[]{0, 1});
		} else {
			int[] count = mWidgetMap.get(id);
			count[1]++;
			mWidgetMap.put(id, count);
		}		
	}

}
