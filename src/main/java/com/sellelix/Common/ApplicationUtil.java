/*
 * Static helpers around the package and activity managers. They list running, launcher and
 * installed apps and turn PackageInfo into ManagerData records or a "<res>name|version</res>"
 * string. Other helpers open files, launch and uninstall packages, and measure APK size. Report
 * items are buffered in PageData.mReportList and flushed, appended to earlier text, into the
 * "report" protocol file through FileUtil. The methods keep no state of their own; shared state
 * lives in PageData.
 */
package com.sellelix.Common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sellelix.Data.ManagerData;
import com.sellelix.Data.PackageData;
import com.sellelix.Data.PageData;
import com.sellelix.Data.ReportItemData;
import com.sellelix.ManagerActivity;
import com.sellelix.ProductDetail;
import com.sellelix.Protocol.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplicationUtil {
	
	/**
	 * Each running process name is looked up as a package name; names that do not resolve, such as
	 * a process name with a ":" suffix, are skipped rather than failing the whole list.
	 */
	public static List<android.content.pm.ApplicationInfo> getRunningTasksList(Context mContext){
		ActivityManager mActivityManager=(ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> tasks=mActivityManager.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> iterator=tasks.iterator();
		List<android.content.pm.ApplicationInfo> list=new ArrayList<android.content.pm.ApplicationInfo>();
		PackageManager packageManager=mContext.getPackageManager();
		ActivityManager.RunningAppProcessInfo runingTasks;
		android.content.pm.ApplicationInfo info;
		while(iterator.hasNext()){
			runingTasks=iterator.next();
			String pakageName=runingTasks.processName;
			PackageInfo p;
			try{
				p=packageManager.getPackageInfo(pakageName, PackageManager.GET_ACTIVITIES);
			}catch(Exception e){
				continue;
			}
			info=p.applicationInfo;
			list.add(info);
		}
		
		return list;
	}
	public static PackageInfo getPackageInfo(Context mContext,String packageName){
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}
	public static boolean killBackgroundProcesses(String packageName){
		boolean flag=false;
		try {
			// The call goes through ActivityManagerNative by reflection, so a missing class or
			// method, or a refused call, ends in the catch and returns false.
			Class cls = Class.forName("android.app.ActivityManagerNative");
			Object am = cls.getMethod("getDefault").invoke(cls);
			am.getClass().getMethod("killBackgroundProcesses",
			String.class).invoke(am, packageName);
			flag=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	public static List<ResolveInfo> loadApps(Context context){
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm=context.getPackageManager();
		// Only activities that declare ACTION_MAIN with CATEGORY_LAUNCHER are returned, one
		// ResolveInfo per activity.
		List<ResolveInfo> appinfo =pm.queryIntentActivities(mainIntent, 0);
		return appinfo;
	}
	public static List<ManagerData> initApps(Context context) {
		// Flags of 0 return every installed package, and each one becomes a record through
		// getManagerData.
		List<PackageInfo> allAppList = context.getPackageManager()
				.getInstalledPackages(0);
		List<ManagerData> allPackageList = new ArrayList<ManagerData>();

		int count = allAppList.size();
		for (int i = 0; i < count; i++) {
			allPackageList.add(getManagerData(allAppList.get(i)));
		}

		return allPackageList;
	}
	public static ManagerData getManagerData(PackageInfo pi) {
		ManagerData appsData = new ManagerData();
		int flags = pi.applicationInfo.flags;
		// Records built here always count as installed with no update or download pending; only
		// the FLAG_SYSTEM bit sets isSystemPackage, which otherwise keeps its default.
		if ((flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) > 0)
			appsData.isSystemPackage = true;
		appsData.isInstalled = true;
		appsData.isHaveUpdate = false;
		appsData.isInDownload = false;
		appsData.iLayoutType = 1;
		appsData.fileState = 0;
		appsData.fileOperation = 0;
		appsData.strPackageName = pi.packageName;
		appsData.iPackageVersionCode = pi.versionCode;
		appsData.strPackageVersionName = pi.versionName;
		return appsData;
	}
	public static String getAllAppsString(List<ManagerData> list) {
		StringBuffer sb = new StringBuffer();
		if (list == null || list.size() == 0)
			return "";
		int len = list.size();
		for (int i = 0; i < len; i++) {
			// Packages "a" at version 3 and "b" at version 12 give
			// "<res>a|3</res><res>b|12</res>"; a null or empty list gives "".
			sb.append("<res>");
			sb.append(list.get(i).strPackageName);
			sb.append("|");
			sb.append(list.get(i).iPackageVersionCode);
			sb.append("</res>");
		}
		return sb.toString();
	}
	public static boolean openFile(Context context, File file,ManagerData info) {
		boolean flag=false;
		do{
			if(!file.exists()) return false;
			// The file is made readable by others with chmod 644 so the app handling ACTION_VIEW
			// can read it; exec starts the command without waiting for it to finish.
			String[] command = { "chmod", "644", file.getAbsolutePath() };
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(command);
			} catch (IOException e) {
				e.printStackTrace();
				flag=false;;
				// An IOException while starting chmod breaks out of the do-while(false) and
				// returns false, so no viewer is opened.
				break;
			}
			Uri path = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			System.out.println(FileType.getMIMEType(file));
			System.out.println(path);
			// The MIME type from FileType decides which installed app is offered to handle the
			// file.
			intent.setDataAndType(path, FileType.getMIMEType(file));
			
			context.startActivity(intent);
			
			flag=true;
			
		}while(false);
		return flag;
	}
	public static boolean openFileByexit(Context context, File file,ManagerData info) {
		boolean flag=false;
		do{
			if(!file.exists()) return false;
			// Follows the same steps as openFile: a missing file or failed chmod returns false,
			// otherwise the file is opened with ACTION_VIEW.
			String[] command = { "chmod", "644", file.getAbsolutePath() };
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(command);
			} catch (IOException e) {
				e.printStackTrace();
				flag=false;;
				break;
			}
			Uri path = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			System.out.println(FileType.getMIMEType(file));
			System.out.println(path);
			intent.setDataAndType(path, FileType.getMIMEType(file));
			
			context.startActivity(intent);
			
			flag=true;
			
		}while(false);
		return flag;
	}
	public static void unInstall(Context context,String packageName) {
		int i;
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The delete request is started from every ManagerActivity and ProductDetail in the main
		// list, with request codes 1 and 2, so the result returns to that screen; if neither is in
		// the list, nothing is started.
		for (i = 0; i < PageData.getMainList().size(); i++) {
			if (PageData.getMainList().get(i) instanceof ManagerActivity) {
				((Activity) PageData.getMainList().get(i)).startActivityForResult(
						uninstallIntent, 1);
			} else if (PageData.getMainList().get(i) instanceof ProductDetail) {
				((Activity) PageData.getMainList().get(i)).startActivityForResult(
						uninstallIntent, 2);
			}
		}
	}
	public static boolean runProgram(Context context, String packageName) {
		boolean flag=false;
		Intent intent;
		PackageManager pm;
		pm = context.getPackageManager();
		// getLaunchIntentForPackage returns null for a package without a launcher activity; any
		// exception from starting the intent is caught and false is returned.
		intent = pm.getLaunchIntentForPackage(packageName);
		
			try {
				context.startActivity(intent);
				flag=true;
			} catch (Exception e) {
				e.printStackTrace();
				flag=false;
			}
		return flag;
	}
	public static void getPackageSize(Context mContext,PackageData data){
		PackageManager pm=mContext.getPackageManager();
		try {
			// The size is that of the APK file at publicSourceDir, stored both as a number and as
			// text from StringUtil.resultBitTranslate; on any failure both fields keep their old
			// values.
			String urlString=pm.getPackageInfo(data.strPackageName, 0).applicationInfo.publicSourceDir;
			int size=Integer.valueOf((int) new File(urlString).length());
			data.lCacheSize=size;
			data.strPackageSize=StringUtil.resultBitTranslate(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void addReportItem(ReportItemData item, boolean createLocalFile) {
		// The list is created on first use; a null item is not added but can still trigger the
		// flush below.
		if (PageData.mReportList == null) {
			PageData.mReportList = new ArrayList<ReportItemData>();
		}
		if(item != null){
			PageData.mReportList.add(item);	
		}
		if(createLocalFile){
			
			String oldReport = "";
			// Earlier saved report text is read first and the current list's text is appended to
			// it, so the file accumulates across flushes.
			byte[] buf = FileUtil.getProtocolFromFile("report");
			if(buf != null)
			{
				oldReport = new String(buf);
			}
			// The in-memory list is cleared only after a successful save, so items survive a
			// failed write and are included in the next flush.
			if(FileUtil.saveProtocelToFile((oldReport + Request.getRs(PageData.mReportList)).getBytes(), "report"))
			{
				PageData.mReportList.clear();
			}
		}
	}
	public static void addReportItemData(String type, String resId, boolean createLocalFile) {
		ReportItemData item = new ReportItemData();
		item.type = type;
		item.rid = resId;
		addReportItem(item, createLocalFile);
	}
	/**
	 * Returns null when no report file could be read.
	 */
	public static String getReportData(){
		String oldReport = null;
		byte[] buf = FileUtil.getProtocolFromFile("report");
		if(buf != null)
		{
			oldReport = new String(buf);
		}
		return oldReport;
	}
}
