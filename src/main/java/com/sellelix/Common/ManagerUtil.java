/*
 * Keeps the manager's in-memory lists in step with the database, with installs and uninstalls, and
 * with a pool of download tasks. These lists are static fields of PageData: all known packages,
 * installed user apps, available updates, downloads and ignored updates. loadManagerDatas must run
 * first: it fixes the shared context and database helper and builds the master list that every
 * other list is filtered from. The lists share the same ManagerData objects, so a flag changed
 * through one list shows in all of them. Each record's fileOperation moves among 0 after a stop, 1
 * while a task runs, 2 after a pause, 3 after a retry or failed space check, and 4 while queued.
 * Statistics replies advance iManagerState from 1 to 2 to 0, and most changes end with a database
 * update and PageData.refreshMainInterface.
 */
package com.sellelix.Common;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.sellelix.Data.ApkInfoData;
import com.sellelix.Data.AppinstallData;
import com.sellelix.Data.ConfigData;
import com.sellelix.Data.FileData;
import com.sellelix.Data.IgnoreListData;
import com.sellelix.Data.ManagerData;
import com.sellelix.Data.PageData;
import com.sellelix.Data.ProductData;
import com.sellelix.Data.SettingData;
import com.sellelix.Data.UserData;
import com.sellelix.DataBase.DataBaseHelper;
import com.sellelix.DialogActivity;
import com.sellelix.ManagerActivity;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.R;
import com.sellelix.Task.DownloadAsyncTask;
import com.sellelix.Task.ProtocolTask;
import com.sellelix.Widget;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ManagerUtil{
	/**
	 * Sort types understood by runSort; any other value leaves the list in its current order.
	 */
	public static  final int MANAGER_SORT_DEFAULT   = 0;// 默认排序
	public static  final int MANAGER_SORT_ASC       = 1;// 升序排列
	public static  final int MANAGER_SORT_DESC      = 2;// 降序排列
	/**
	 * List kinds, used as database list keys and as refresh types for
	 * PageData.refreshMainInterface; values 0 to 3 also index mIsNeedSort.
	 */
	public static  final int MANAGER_DATA_DEFAULT   = 0;// 默认排序
	public static  final int MANAGER_DATA_PACKAGE   = 1;// 程序列表
	public static  final int MANAGER_DATA_UPDATE    = 2;// 更新列表
	public static  final int MANAGER_DATA_DOWNLOAD  = 3;// 下载列表
	public static  final int MANAGER_DATA_WIDGET    = 4;// APP Widget 数据
	/**
	 * Cap on concurrent DownloadAsyncTask instances; startDownlaod marks any request made once
	 * mAsyncTasks holds this many as queued (4) instead of starting it.
	 */
	public static  final int iDownMaxNumber         = 3;// 最大下载任务数
	
	public List<ManagerData>mAllPackageData;
	/**
	 * Stays null until loadManagerDatas, addPackage's load path or runUpdateAll sets it, then is
	 * reused for toasts, notifications, package lookups and new download tasks; saveDownloadData
	 * skips its write while it is null.
	 */
	private static Context mContext;
	/**
	 * Singleton helper fetched lazily; several entry points fetch it themselves because they may
	 * run before loadManagerDatas.
	 */
	private static DataBaseHelper mDBHelper;
	
	/**
	 * Tasks currently running; its size is the concurrency count, and a record is tied to its task
	 * by storing task.hashCode() in fileHashCode, with 0 meaning no task.
	 */
	private static List<DownloadAsyncTask> mAsyncTasks = new ArrayList<DownloadAsyncTask>(2);
	/**
	 * One flag per list kind 0 to 3, read by isNeedSort; runSort clears the flag of the list it
	 * sorted and sets it again when a label is missing or the sort throws.
	 */
	private static boolean[] mIsNeedSort = new boolean[4];
	
	/**
	 * 加载所有应用程序信息数据
	 * @param context 程序上下文
	 * @return 所有应用程序信息
	 */
	public static List<ManagerData> loadManagerDatas(Context context) {
		// Only the first context is kept; later calls with another context do not replace it.
		if(mContext == null){
			mContext = context;
		}
		if(mDBHelper == null){
			mDBHelper = DataBaseHelper.getInstance(mContext);
		}
		// The master list is loaded once per process and is the source of every filtered list
		// built below.
		if(PageData.mAllPackageData == null){
			loadPackageDatas(mContext);
		}
		// The installed list is rebuilt on every call, unlike the update, download and ignore
		// lists, which are built only while still null.
		getPackageDatas();
		if(PageData.mAllUpdateData == null){
			getUpdateDatas();
		}
		if(PageData.mAllDownloadData == null){
			getDownloadDatas();
		}
		// Has to follow getUpdateDatas, because ignore marks are applied to entries of the update
		// list, which must already exist.
		if(PageData.mAllIgnoreData == null){
			getIgnoreDatas(mContext);
		}
		return PageData.mAllPackageData;
	}
	
	/**
	 * 载入应用程序列表
	 * @param context 程序上下文
	 */
	public static void loadPackageDatas(Context context) {
		// Null means nothing is stored under the package key; on that first run the list is seeded
		// from a scan of the device and written back.
		PageData.mAllPackageData = mDBHelper.getManagerData(MANAGER_DATA_PACKAGE);
		if(PageData.mAllPackageData == null){
			PageData.mAllPackageData = ApplicationUtil.initApps(context);
			savePackageDatas();
		}else{
			// With a stored list, only the entry for the one hard-coded package name is refreshed
			// from PackageManager; all other entries keep their stored data.
			for (int i = 0; i < PageData.mAllPackageData.size(); i++) {
				if(PageData.mAllPackageData.get(i).strPackageName.equals("com.sellelix")){
					ManagerData data = PageData.mAllPackageData.get(i);
					try {
						PackageInfo mPackageInfo = mContext.getPackageManager().getPackageInfo(data.strPackageName, 0);
						data.iPackageVersionCode = mPackageInfo.versionCode;
						data.strPackageVersionName = mPackageInfo.versionName;
						// When the installed version code equals the version the server offered,
						// that update has been applied, so the entry leaves the download and
						// update states.
						if(data.iPackageVersionCode==data.iManagerVersionCode){
							data.isInDownload = false;
							data.isHaveUpdate = false;
						}
						ApplicationUtil.getPackageSize(mContext, data);
						// Label and icon come from fresh PackageInfo lookups of the same package.
						data.strPackageLabel = mContext.getPackageManager().getPackageInfo(data.strPackageName, 0).applicationInfo.loadLabel(mContext.getPackageManager()).toString();
						data.bmpPackageIcon = BitmapUtil.drawableToBitmap(mContext.getPackageManager().getPackageInfo(data.strPackageName, 0).applicationInfo.loadIcon(mContext.getPackageManager()));							
						// Persists the refreshed entry; loadManagerDatas has already set mContext,
						// so the write is not skipped.
						saveDownloadData(data);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/*
	 * 保存程序列表
	 */
	public static void savePackageDatas(){
		// Delete-then-insert replaces every stored package row with the in-memory list, so entries
		// removed from memory also vanish from storage.
		mDBHelper.removeManagerData(MANAGER_DATA_PACKAGE);
		mDBHelper.addManagerData(MANAGER_DATA_PACKAGE, PageData.mAllPackageData);
	}
	
	/**
	 * 保存下载对象完成后的信息
	 * @param data 下载对象信息
	 */
	public static void saveDownloadData(ManagerData data){
		// Without a context the helper cannot be fetched, so the write is skipped and nothing
		// reports it.
		if(mContext != null){
			if(mDBHelper==null){
				mDBHelper = DataBaseHelper.getInstance(mContext);
			}
			mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, data);
		}
	}
	
	/**
	 * 获取已安装的程序列表
	 */
	public static void getPackageDatas(){
		// The list object is reused rather than replaced, so references to it and the lock taken
		// on it below stay valid.
		if(PageData.mPackageDatas == null){
			PageData.mPackageDatas = new ArrayList<ManagerData>();
		}
		synchronized(PageData.mPackageDatas) {
			PageData.mPackageDatas.clear();
			// Keeps only installed non-system packages; records that exist only for a download
			// (isInstalled false) stay out.
			for(int i=0, count=PageData.mAllPackageData.size(); i<count; i++){
				ManagerData tmpdata = PageData.mAllPackageData.get(i);
				if(!tmpdata.isSystemPackage){
					if(tmpdata.isInstalled){
						PageData.mPackageDatas.add(tmpdata);
					}
				}
			}
			// MANAGER_DATA_PACKAGE and MANAGER_SORT_ASC are both 1, so this sorts ascending by the
			// first letter of each label.
			runSort(PageData.mPackageDatas, MANAGER_DATA_PACKAGE);
		}
		// runSort has just cleared this flag; setting it back means
		// isNeedSort(MANAGER_DATA_PACKAGE) reports true after every rebuild.
		mIsNeedSort[MANAGER_DATA_PACKAGE] = true;
	}
	
	/**
	 * 获取更新列表
	 */
	public static void getUpdateDatas(){
		if(PageData.mAllUpdateData ==null){
			PageData.mAllUpdateData = new ArrayList<ManagerData>();
		}
		synchronized(PageData.mAllUpdateData) {
			PageData.mAllUpdateData.clear();
			for(int i=0, count=PageData.mAllPackageData.size(); i<count; i++){
				ManagerData tmpdata = PageData.mAllPackageData.get(i);
				// An entry must both have an update and still be installed, so an uninstalled
				// package with a stale update flag is left out.
				if(tmpdata.isHaveUpdate){
					if(tmpdata.isInstalled){
						PageData.mAllUpdateData.add(tmpdata);
					}
				}
			}
			// Passing 1 as the sort type again gives an ascending sort.
			runSort(PageData.mAllUpdateData, MANAGER_DATA_PACKAGE);
		}
		// As with the package list, the update flag ends true after the rebuild, overriding what
		// runSort set.
		mIsNeedSort[MANAGER_DATA_UPDATE] = true;
	}
	
	/**
	 * 获取下载列表
	 */
	public static void getDownloadDatas(){
		if(PageData.mAllDownloadData==null){
			PageData.mAllDownloadData = new ArrayList<ManagerData>();
		}
		synchronized(PageData.mAllDownloadData) {
			PageData.mAllDownloadData.clear();
			for(int i=0, count=PageData.mAllPackageData.size(); i<count; i++){
				ManagerData tmpdata = PageData.mAllPackageData.get(i);
				// Membership comes from the master record's isInDownload flag, which is what gets
				// persisted.
				if(tmpdata.isInDownload){
					// 1 and 4 are the values of MANAGER_DATA_PACKAGE and MANAGER_DATA_WIDGET, so
					// records last stored as running or queued get special handling. No live task
					// can exist for them after a rebuild, so the file is rechecked on disk. The
					// record is then set to 2, as a pause would set it, and its task link is
					// cleared and stored.
					if(tmpdata.fileOperation==ManagerUtil.MANAGER_DATA_PACKAGE
					|| tmpdata.fileOperation==ManagerUtil.MANAGER_DATA_WIDGET){
						// loadFile takes fileDownloadSize from the partial file on disk and sets
						// fileState 3 when that size equals fileSize.
						loadFile(tmpdata);
						tmpdata.fileOperation = ManagerUtil.MANAGER_DATA_UPDATE;
						tmpdata.fileHashCode = 0;
						mDBHelper.updateManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, tmpdata);
					}else if(tmpdata.iManagerState == 1){
						// 没有重报的统计下载报告
						ProtocolTask pTask = new ProtocolTask();
						// State 1 means a downreport was sent but no reply moved it to 2, so the
						// report is sent again; strStatisticparam2, when present, takes precedence
						// over strStatisticparam.
						pTask.setListener(runOnPostExecuteListener(tmpdata));
						pTask.execute("downreport", Request.DownReport(tmpdata.strManagerId, (tmpdata.strStatisticparam2==null)?tmpdata.strStatisticparam:tmpdata.strStatisticparam2, tmpdata.isUpdateData));
					}
					PageData.mAllDownloadData.add(tmpdata);
				}
			}
		}
	}
	
	/**
	 * 根据更新服务结果数据刷新已安装应用程序
	 * @param datalist 更新服务返回的数据结果
	 */
	public static void refreshPackageDatas(List<ManagerData> datalist){
		// Null or empty input, or a master list not yet loaded, leaves every flag as it was.
		if(datalist==null || datalist.size()==0 || PageData.mAllPackageData==null){
			return;
		}
		long before = System.currentTimeMillis();
		synchronized(PageData.mAllPackageData) {
			for(int i=0, count1=PageData.mAllPackageData.size(); i<count1; i++){
				ManagerData tmpdata1 = PageData.mAllPackageData.get(i);
				if(tmpdata1.isInstalled){
					if(tmpdata1.strPackageName!=null){
						// Each installed package starts without an update and regains the flag
						// only if the server list names it, so updates missing from this result
						// are dropped.
						tmpdata1.isHaveUpdate = false;
						for(int j=0, count2=datalist.size(); j<count2; j++){
							ManagerData tmpdata2 = datalist.get(j);
							// The server entry's package name is matched case-insensitively
							// against the installed package name.
							if(tmpdata1.strPackageName.equalsIgnoreCase(tmpdata2.strManagerPackageName)){
								tmpdata1.isHaveUpdate = true;
								// Server fields are copied unless a download is already running
								// for an equal or newer version. Example: while version 5
								// downloads, a server offer of 6 copies the new data, but an offer
								// of 5 keeps the running record.
								if(!tmpdata1.isInDownload || tmpdata1.iManagerVersionCode < tmpdata2.iManagerVersionCode){
									tmpdata1.strManagerId = tmpdata2.strManagerId;
									tmpdata1.strManagerName = tmpdata2.strManagerName;
									tmpdata1.strManagerMade = tmpdata2.strManagerMade;
									tmpdata1.strManagerFree = tmpdata2.strManagerFree;
									tmpdata1.iManagerScore = tmpdata2.iManagerScore;
									tmpdata1.strManagerType = tmpdata2.strManagerType;
									tmpdata1.strManagerIconUrl = tmpdata2.strManagerIconUrl;
									tmpdata1.strManagerDownloadUrl = tmpdata2.strManagerDownloadUrl;
									tmpdata1.strManagerPackageName = tmpdata2.strManagerPackageName;
									tmpdata1.strManagerVersionName = tmpdata2.strManagerVersionName;
									tmpdata1.iManagerVersionCode = tmpdata2.iManagerVersionCode;
									tmpdata1.strManagerAd = tmpdata2.strManagerAd;
									tmpdata1.strStatisticparam = tmpdata2.strStatisticparam;
									tmpdata1.fileSize = 0;
									tmpdata1.fileDownloadSize = 0;	
									// Recomputes fileUrl, path and name from the copied download
									// URL, and resets fileState and fileOperation to 0.
									getManagerData(tmpdata1);
								}
								// The matched server entry is removed from the caller's list, so
								// each server entry updates one package and later scans get
								// shorter; callers see their list shrink.
								datalist.remove(j);
								break;
							}
						}
						// Membership in the update list mirrors the flag; the contains check stops
						// the same object being added twice.
						if(tmpdata1.isHaveUpdate){
							if(!PageData.mAllUpdateData.contains(tmpdata1)){
								PageData.mAllUpdateData.add(tmpdata1);
							}
						}else{
							PageData.mAllUpdateData.remove(tmpdata1);
						}
					}
				}
			}
			// The whole list is written once, after every entry is reconciled, while still holding
			// the lock.
			savePackageDatas();
		}
		long back = System.currentTimeMillis();

	}
	
	/**
	 * Returns 0 when the name is null or the package is not installed, 1 when it is installed at
	 * versionCode or newer, and 2 when the installed version is older. Example: installed 5 with
	 * versionCode 7 gives 2. The scan does not stop at a match, so the last matching entry
	 * decides.
	 */
	public static int checkPackageDataState(String packagename, int versionCode){
		int returnCode = 0;
		if(packagename!=null){
			synchronized(PageData.mAllPackageData) {
				for(int i=0, count=PageData.mAllPackageData.size(); i<count; i++){
					ManagerData tmpdata = PageData.mAllPackageData.get(i);
					if(tmpdata.isInstalled){
						if(packagename.equalsIgnoreCase(tmpdata.strPackageName)){
							if(tmpdata.iPackageVersionCode < versionCode){
								returnCode = 2;
							}else{
								returnCode = 1;
							}
						}
					}
				}
			}
		}
		return returnCode;
	}
	
	/**
	 * 根据下载对象参数检查下载列表中是否存在
	 * @param packagename 下载对象参数
	 * @return 是否已存在和下载完成状态
	 */
	public static int checkDownloadDataState(String packagename){
		// Returns 0 when the package is not in the download list, 1 when it is listed but
		// fileState is not 3, and 2 when its file is complete (fileState 3).
		int returnCode = 0;
		if(packagename != null){
			synchronized(PageData.mAllDownloadData) {
				for(int i=0, count=PageData.mAllDownloadData.size(); i<count; i++){
					ManagerData tmpdata = PageData.mAllDownloadData.get(i);
					if(packagename.equalsIgnoreCase(tmpdata.strPackageName)){
						if(tmpdata.fileState==3){
							returnCode = 2;
						}else{
							returnCode = 1;
						}
					}
				}
			}
		}
		return returnCode;
	}
	
	/**
	 * 获取下载列表中下载对象的文件操作状态
	 * @param packagename 下载对象参数
	 * @return 文件操作状态，不在下载列表中时返回5
	 */
	public static int checkDownloadFileOperation(String packagename){
		// 5 lies outside the fileOperation codes used here (0 to 4), so callers can tell an absent
		// entry from any real state; if several entries match, the last one wins.
		int returnCode = 5;
		if(packagename != null){
			synchronized(PageData.mAllDownloadData) {
				for(int i=0, count=PageData.mAllDownloadData.size(); i<count; i++){
					ManagerData tmpdata = PageData.mAllDownloadData.get(i);
					if(packagename.equalsIgnoreCase(tmpdata.strPackageName)){
						returnCode = tmpdata.fileOperation;
					}
				}
			}
		}
		return returnCode;
	}
	
	/**
	 * 更新文件下载完成后安装
	 * @param packagename 下载对象参数
	 */
	public static void installDownloadData(String packagename){
		if(packagename != null){
			synchronized(PageData.mAllDownloadData) {
				for(int i=0, count=PageData.mAllDownloadData.size(); i<count; i++){
					ManagerData tmpdata = PageData.mAllDownloadData.get(i);
					if(packagename.equalsIgnoreCase(tmpdata.strPackageName)){
						// The full path is filePath, fileName and fileExtName joined directly, the
						// same join used when the file is deleted or shown in a notification.
						if(FileUtil.isFileExists(tmpdata.filePath+tmpdata.fileName+tmpdata.fileExtName)){
							ApplicationUtil.openFile(mContext,new File(tmpdata.filePath+tmpdata.fileName+tmpdata.fileExtName), tmpdata);
						}else{
							// A listed download whose file is gone is reported with a toast and
							// removed, so a later tap does not retry a missing file.
							Toast.makeText(mContext, mContext.getString(R.string.alert_packagenull), Toast.LENGTH_SHORT).show();
							removeDownload(tmpdata);
						}
						// Only the first matching entry is handled.
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 更新下载完删除下载表
	 * @param packagename 下载对象参数
	 */
	public static void deleteDownloadData(String packagename){
		if(packagename != null){
			// A probe record holding only the package name is enough, because removeDownload
			// matches by name alone. A blank name yields null, which removeDownload answers with
			// false.
			ManagerData tmpdata = createManagerData(packagename);
			removeDownload(tmpdata);
		}
	}
	
	/**
	 * 加载应用程序列表页离线安装完成
	 * @param data 下载对象信息
	 */
	public static void addPackage(Context context, ManagerData data){
		// Runs after a package is installed; data carries the installed package's name and
		// version.
		if(data != null){
			if(mDBHelper==null){
				mDBHelper = DataBaseHelper.getInstance(context);
			}
			if(PageData.mAllPackageData==null){
				// The shared lists are built first when they do not exist yet.
				loadManagerDatas(context);
			}
			synchronized(PageData.mAllPackageData) {
				for(int i=0, count=PageData.mAllPackageData.size(); i<count; i++){
					ManagerData tmpdata = PageData.mAllPackageData.get(i);
					// A known package's existing object is updated in place, so every list that
					// shares it sees the change.
					if(data.strPackageName.equalsIgnoreCase(tmpdata.strPackageName)){
						// 包含在程序列表中
						AppinstallData install_data = new AppinstallData();
						
						tmpdata.strPackageName = data.strPackageName;
						tmpdata.strPackageVersionName = data.strPackageVersionName;
						tmpdata.iPackageVersionCode = data.iPackageVersionCode;
						tmpdata.bmpPackageIcon = null;
						// System packages never join the visible installed list, matching the
						// filter in getPackageDatas.
						if(!tmpdata.isInstalled){
							if(!tmpdata.isSystemPackage){
								tmpdata.isInstalled = true;
								PageData.mPackageDatas.add(tmpdata);
							}
						}
						// 判断时候从更新列表安装
						install_data.actfrom = "IB";
						// An install of an entry that had an update switches actfrom to the second
						// code and removes the entry from the update list. The update notification
						// is then recomputed without sound.
						if(tmpdata.isHaveUpdate){
							install_data.actfrom = "SU";
							tmpdata.isHaveUpdate = false;
							PageData.mAllUpdateData.remove(tmpdata);
							runUpdateNotification(mContext,false);// 更新更新通知
						}
						// 判断是否在下载列表并下载完成
						if(tmpdata.isInDownload){
							tmpdata.isInDownload = false;
							install_data.appid = tmpdata.strManagerId;
							install_data.phone = UserData.userphone;
							install_data.pkgname =tmpdata.strPackageName;
							install_data.statisticparam = tmpdata.strStatisticparam;
							AppStoreUtil.Appinstall_Request(context,install_data,false);
							PageData.mAllDownloadData.remove(tmpdata);
						}
						mDBHelper.updateManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, tmpdata);
						// 告知Widget更新
						if(Widget.isWidgetEnabled){
							Intent tmpintent = new Intent(mContext, Widget.class);
							tmpintent.setAction("widgetRefresh");
							mContext.sendBroadcast(tmpintent);
				    	}
						// 删除下载安装包
						FileUtil.deleteFile(tmpdata.filePath+tmpdata.fileName+tmpdata.fileExtName);
						// The notification id is the package name's hash, the same id
						// finishDownload used for its completion notice, so that notice is
						// removed.
						NotificationUtil.cancelNotification(mContext, tmpdata.strPackageName.hashCode());
						PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_PACKAGE, tmpdata.strPackageName);
						// Returning here skips the unknown-package path below, including its own
						// widget broadcast and file deletion.
						return;
					}
				}
				// 不包含在程序列表中
				PageData.mAllPackageData.add(data);
				// An unknown package is appended to the master list and stored as a new row.
				mDBHelper.addManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, data);
				// getPackageDatas rebuilds the visible list from the master list when that list
				// does not exist.
				if(PageData.mPackageDatas==null){
					getPackageDatas();
				}
				PageData.mPackageDatas.add(data);
			}
			// 告知Widget更新
			if(Widget.isWidgetEnabled){
				Intent tmpintent = new Intent(mContext, Widget.class);
				tmpintent.setAction("widgetRefresh");
				mContext.sendBroadcast(tmpintent);
	    	}
			// 删除下载安装包
			FileUtil.deleteFile(data.filePath+data.fileName+data.fileExtName);
			NotificationUtil.cancelNotification(mContext,data.strPackageName.hashCode());
			PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_PACKAGE, data.strPackageName);
		}
	}
	
	/**
	 * 册除listview中已安装的程序，table中的记录也将删除
	 * @param data 程序信息
	 */
	public static void removePackage(Context context,ManagerData data){
		// Runs after a package is removed from the device.
		if(data!=null){
			if(mDBHelper==null){
				mDBHelper = DataBaseHelper.getInstance(context);
			}
			if(PageData.mAllPackageData==null){
				loadManagerDatas(context);
			}
			synchronized(PageData.mAllPackageData) {
				for(int i=0, count=PageData.mAllPackageData.size(); i<count; i++){
					ManagerData tmpdata = PageData.mAllPackageData.get(i);
					if(data.strPackageName.equalsIgnoreCase(tmpdata.strPackageName)){
						// 是否在已安装列表中
						if(tmpdata.isInstalled){
							// System entries keep isInstalled and are never removed from the
							// master list.
							if(!tmpdata.isSystemPackage){
								tmpdata.isInstalled = false;
								if(PageData.mPackageDatas==null){
									getPackageDatas();
								}
								PageData.mPackageDatas.remove(tmpdata);
							}
						}
						// 是否在更新列表中
						if(tmpdata.isHaveUpdate){
							tmpdata.isHaveUpdate = false;
							PageData.mAllUpdateData.remove(tmpdata);
							runUpdateNotification(mContext,false);
						}
						// While a download is listed, the record must survive because the download
						// list shares it; it is only marked not installed and rewritten.
						if(tmpdata.isInDownload){
							if(!tmpdata.isSystemPackage){
								tmpdata.isInstalled = false;
							}
							mDBHelper.updateManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, tmpdata);
						}else{
							// Otherwise a non-system record is deleted from memory and storage;
							// index i is still correct because the method returns right after.
							if(!tmpdata.isSystemPackage){
								// 从列表中移除
								PageData.mAllPackageData.remove(i);
								mDBHelper.removeManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, tmpdata);
							}
						}
						// 保存离线安装
						AppStoreUtil.addPackageMapClick(tmpdata);						
						// Refresh of the package view for this name, after which the scan stops at
						// the first match.
						PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_PACKAGE, tmpdata.strPackageName);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * 添加一个下载应用程序到下载列表中
	 * @param data 应用程序的下载信息
	 * @return 是否成功添加下载列表
	 */
	public static boolean addDownload(ManagerData data, String newStatisticparam){
		// Returns false for null data or a null package name, or when the space check fails (which
		// also shows a toast).
		if(data!=null && data.strPackageName!=null){
			if(checkDiskSpace()){
				synchronized(PageData.mAllPackageData) {
					for(int i=0, count=PageData.mAllPackageData.size(); i<count; i++){
						ManagerData tmpdata = PageData.mAllPackageData.get(i);
						// An existing record, whether an installed app or an earlier download, is
						// reused so that all lists share one object.
						if(data.strPackageName.equalsIgnoreCase(tmpdata.strPackageName)){
							// A record already downloading is left alone but still counts as
							// success.
							if(!tmpdata.isInDownload){
								tmpdata.isUpdateData = data.isUpdateData;
								tmpdata.isInDownload = true;
								PageData.mAllDownloadData.add(tmpdata);
								// 判断下载报告以重报
								if(ConfigData.isstatistics){
									// iManagerState 1 marks a report in flight; the listener moves
									// it to 2 on reply, and getDownloadDatas sends it again while
									// it stays 1.
									tmpdata.iManagerState = 1;
									ProtocolTask pTask = new ProtocolTask();
									pTask.setListener(runOnPostExecuteListener(tmpdata));
									// The new parameter is stored on the record, so the softdown
									// report in finishDownload sends the same value.
									tmpdata.strStatisticparam2 = newStatisticparam;
									pTask.execute("downreport", Request.DownReport(tmpdata.strManagerId, (tmpdata.strStatisticparam2==null)?tmpdata.strStatisticparam:tmpdata.strStatisticparam2, tmpdata.isUpdateData));
								}
								// 保存下载列表
								mDBHelper.updateManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, tmpdata);
								// Started while the lock is held; startDownlaod queues it as 4 if
								// three tasks are already running.
								startDownlaod(tmpdata);
								PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_PACKAGE, tmpdata.strPackageName);
							}
							return true;
						}
					}
					// A new record joins both the master and download lists; its report uses
					// strStatisticparam, since newStatisticparam is not stored on it.
					data.isInDownload = true;
					PageData.mAllDownloadData.add(data);
					PageData.mAllPackageData.add(data);
					if(ConfigData.isstatistics){
						data.iManagerState = 1;
						ProtocolTask pTask = new ProtocolTask();
						pTask.setListener(runOnPostExecuteListener(data));
						pTask.execute("downreport", Request.DownReport(data.strManagerId, data.strStatisticparam, data.isUpdateData));
					}
					// Stored as a new row rather than an update, because no row exists for it yet.
					mDBHelper.addManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, data);
				}
				startDownlaod(data);
				PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_PACKAGE,data.strPackageName);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 添加一列应用程序到下载列表中
	 * @param list 应用程序的下载信息列表
	 * @return 是否成功添加下载列表
	 */
	public static boolean addDownload(List<ManagerData> list, Context mcontext){
		// Records are started only when every given record is on the update list. When the space
		// check passes, the method refreshes and returns true even if nothing was started.
		if(list!=null && checkDiskSpace()){
			synchronized(PageData.mAllDownloadData) {
				if (PageData.mAllUpdateData.containsAll(list)) {
					for (int i = 0, count = list.size(); i < count; i++) {
						ManagerData tmpdata = list.get(i);
						// Entries already downloading or marked ignored are skipped.
						if (!tmpdata.isInDownload&&!tmpdata.isIgnore) {
							
							Toast.makeText(mcontext, tmpdata.strManagerName+"签名检测中，请稍后...", 50).show();
							// With isSignErr true the update downloads at once; with it false the
							// dialog is shown instead and nothing is queued.
							if(tmpdata.isSignErr) {
								tmpdata.isUpdateData = true;
								// Sets the file URL and path from the update's download URL and
								// resets the file state before the record joins the download list.
								getManagerData(tmpdata);
								tmpdata.isInDownload = true;
								PageData.mAllDownloadData.add(tmpdata);
								startDownlaod(tmpdata);

								// One bulk update sets isInDownload=1 on every stored row that has
								// an update, is not ignored and has isSignErr=1; it runs again for
								// each record started here.
								ContentValues values = new ContentValues();
								values.put("isInDownload", 1);
								StringBuffer whereClause = new StringBuffer();
								whereClause.append("isHaveUpdate=1 and ");
								whereClause.append("isIgnored=0 and ");
								whereClause.append("isSignErr=1");
								mDBHelper.updateManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, values, whereClause.toString());
								if (ConfigData.isstatistics) {

									// This report has no listener, so iManagerState is not
									// advanced for these records.
									ProtocolTask pTask = new ProtocolTask();
									pTask.execute("downreport", Request.DownReport(tmpdata.strManagerId,tmpdata.strStatisticparam, tmpdata.isUpdateData));
								}
							} else {
								showAletDlg(mcontext, tmpdata.strManagerName, tmpdata.strPackageName);
							}
						}
					}				
				} else {
					for(int i=0, count1=list.size(); i<count1; i++){
						ManagerData tmpdata1 = list.get(i);
						for(int j=0, count2=PageData.mAllDownloadData.size(); j<count2; j++){
							ManagerData tmpdata2 = PageData.mAllDownloadData.get(j);
							if(tmpdata1.strPackageName.equalsIgnoreCase(tmpdata2.strPackageName) && tmpdata1.iPackageVersionCode == tmpdata2.iPackageVersionCode){
								break;
							}
						}
					}
				}
			}
			PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_DOWNLOAD, null);
			return true;
		}
		return false;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity; type 11 is
	 * passed along with the app name and package name.
	 */
	public static void showAletDlg(Context mcontext,String appName,String packName){
		Intent intent = new Intent(mcontext,DialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("appname", appName);
		intent.putExtra("packname", packName);
		intent.putExtra("type", 11);
		mcontext.startActivity(intent);
	}

	/**
	 * 移除下载列表中应下载的应用程序
	 * @param data 应用程序的下载信息
	 * @return 是否成功从下载列表中移除
	 */
	public static boolean removeDownload(ManagerData data){
		// Matches only a record that is currently downloading with the same name, compared
		// case-insensitively; otherwise returns false.
		if(data!=null && data.strPackageName!=null){
			synchronized(PageData.mAllPackageData) {
				for(int i=0, count=PageData.mAllPackageData.size(); i<count; i++){
					ManagerData tmpdata = PageData.mAllPackageData.get(i);
					if(tmpdata.isInDownload){
						if(data.strPackageName.equalsIgnoreCase(tmpdata.strPackageName)){
							//从下载列表中移除并停止该下载
							stopDownload(tmpdata);
							tmpdata.isInDownload = false;
							// Installed apps keep their record with its file fields reset; records
							// that existed only for this download are removed from memory and
							// storage, and index i stays correct because of the return below.
							if(tmpdata.isInstalled){
								tmpdata.fileHashCode = 0;
								tmpdata.fileState = 0;
								tmpdata.fileOperation = ManagerUtil.MANAGER_DATA_DEFAULT;
								tmpdata.fileSize = 0;
								tmpdata.fileDownloadSize = 0;
								PageData.mAllDownloadData.remove(tmpdata);
								mDBHelper.updateManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, tmpdata);
							}else{
								PageData.mAllDownloadData.remove(tmpdata);
								PageData.mAllPackageData.remove(i);
								mDBHelper.removeManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, tmpdata);
							}
							//删除已下载的文件
							FileUtil.deleteFile(tmpdata.filePath+tmpdata.fileName+tmpdata.fileExtName);
							// 告知下载表刷新
							PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_PACKAGE, tmpdata.strPackageName);
							// 取消下载通知
							NotificationUtil.cancelNotification(mContext, tmpdata.strPackageName.hashCode());
							return true;
						}
					}
				}
				return false;
			}
		}
		return false;
	}
	
	/**
	 * 移除下载列表中所有的应用程序
	 * @param list 应用程序的下载信息列表
	 * @return 是否成功从下载列表中移除
	 */
	public static boolean removeDownload(List<ManagerData> list){
		// A null list returns false without any change.
		if(list==null){
			return false;
		}
		synchronized(PageData.mAllDownloadData) {
			// The bulk path runs only when every given record is in the download list; when the
			// download list itself is passed, as runDeleteAll does, this always holds.
			if(PageData.mAllDownloadData.containsAll(list)){
				for(int i=0, count=list.size(); i<count; i++){
					ManagerData tmpdata = list.get(i);
					// Records on the update list stay in the master list with their download
					// fields reset; the others existed only for downloading and are removed.
					if(PageData.mAllUpdateData.contains(tmpdata)){
						tmpdata.isInDownload = false;
						tmpdata.fileHashCode = 0;
						tmpdata.fileState = 0;
						tmpdata.fileOperation = ManagerUtil.MANAGER_DATA_DEFAULT;
						tmpdata.fileSize = 0;
						tmpdata.fileDownloadSize = 0;
					}else{
						PageData.mAllPackageData.remove(tmpdata);
					}
				}
				ContentValues values = new ContentValues();
				values.put("fileHashCode", 0);
				values.put("fileState", 0);
				values.put("fileOperation", 0);
				values.put("isInDownload", 0);
				values.put("fileSize", 0);
				values.put("fileDownloadSize", 0);
				StringBuffer whereClause = new StringBuffer();
				whereClause.append("isInDownload=1");
				whereClause.append(" and isHaveUpdate=1 ");
				// The order matters: this update clears isInDownload on rows that have an update,
				// so the delete that follows removes only the download-only rows. Example: rows A
				// (with update) and B (without), both downloading. A is reset first, so
				// isInDownload=1 then matches only B, which is deleted.
				mDBHelper.updateManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, values, whereClause.toString());
				StringBuffer whereClause2 = new StringBuffer();
				whereClause2.append("isInDownload=1");
				mDBHelper.removeManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, whereClause2.toString());
				// Cleared after the loop, which matters when the caller passed this same list.
				PageData.mAllDownloadData.clear();
			}else{
				for(int i=0, count1=list.size(); i<count1; i++){
					ManagerData tmpdata1 = list.get(i);
					for(int j=0, count2=PageData.mAllDownloadData.size(); j<count2; j++){
						ManagerData tmpdata2 = PageData.mAllDownloadData.get(j);
						if(tmpdata1.strPackageName.equalsIgnoreCase(tmpdata2.strPackageName) && tmpdata1.iPackageVersionCode == tmpdata2.iPackageVersionCode){
							break;
						}
					}
				}
			}
			// Returns true for any non-null list, including when nothing matched.
			PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_DOWNLOAD, null);
			return true;
		}
	}
	
	
	/**
	 * Starts every queued record (4); when all slots are already taken, startDownlaod leaves such
	 * a record at 4, so records beyond the cap stay queued.
	 */
	public static void startDownlaod(){
		synchronized(PageData.mAllDownloadData) {
			for(int i=0, count=PageData.mAllDownloadData.size(); i<count; i++){
				ManagerData tmpdata = PageData.mAllDownloadData.get(i);
				if(tmpdata.fileOperation==4){
					startDownlaod(tmpdata);
				}
			}
		}
		PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_UPDATE, null);
	}
	
	
	/**
	 * Starts only records whose file is incomplete and whose fileOperation is 0; paused (2), retry
	 * (3) and queued (4) records are untouched.
	 */
	public static void startDownlaodAll(){
		synchronized(PageData.mAllDownloadData) {
			for(int i=0, count=PageData.mAllDownloadData.size(); i<count; i++){
				ManagerData tmpdata = PageData.mAllDownloadData.get(i);
				if(tmpdata.fileState!=3){
					if(tmpdata.fileOperation == 0){
						startDownlaod(tmpdata);
					}
				}
			}
		}
		PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_UPDATE, null);
	}
	
	
	/**
	 * When the pool is full the record is only marked queued, and the view is refreshed just once
	 * when that code changes.
	 */
	public static void startDownlaod(ManagerData data){
		if(mAsyncTasks.size()>= iDownMaxNumber){
			if(data.fileOperation!=4){
				data.fileOperation = 4;
				PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_PACKAGE, data.strPackageName);
			}
		}else{
			if(checkDiskSpace()){
				synchronized(mAsyncTasks) {
					// A record already bound to a running task (same fileHashCode) is not started
					// twice.
					for(int i=0, count=mAsyncTasks.size(); i<count; i++){
						DownloadAsyncTask tmptask = mAsyncTasks.get(i);
						if(data.fileHashCode==tmptask.hashCode()){
							return;
						}
					}
					DownloadAsyncTask task = new DownloadAsyncTask(mContext);
					// The task's hashCode is stored and persisted so that stop and finish calls
					// can find the task; 0 is reserved for no task.
					data.fileHashCode = task.hashCode();
					data.fileOperation = 1;
					task.execute(data);
					mAsyncTasks.add(task);
					mDBHelper.updateManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, data);
					PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_PACKAGE, data.strPackageName);
				}
			}else{
				// Out of space sets 3, which restartDownlaod retries later, and records a
				// SPACE-NO-ENOUGH report item for the app id.
				data.fileOperation = 3;
				ApplicationUtil.addReportItemData("SPACE-NO-ENOUGH", data.strManagerId, false);
			}
		}
	}
	
	/**
	 * Retries records marked 3 first, then starts queued records through startDownlaod().
	 */
	public static void restartDownlaod(){
		synchronized(PageData.mAllDownloadData) {
			for(int i=0, count=PageData.mAllDownloadData.size(); i<count; i++){
				ManagerData tmpdata = PageData.mAllDownloadData.get(i);
				if(tmpdata.fileOperation==3){
					startDownlaod(tmpdata);
				}
			}
		}
		startDownlaod();
	}
	
	/**
	 * Running and queued downloads become 2 for pause; retry and stop below use 3 and 0 the same
	 * way.
	 */
	public static void pauseDownload(){
		stopDownload(2);
		PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_UPDATE, null);
	}
	
	/**
	 * The single-record form also frees the record's slot, and the startDownlaod call inside
	 * stopDownload fills it from the queue.
	 */
	public static void pauseDownload(ManagerData data){
		stopDownload(2, data);
		PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_PACKAGE, data.strPackageName);
	}
	
	public static void retryDownload(){
		stopDownload(3);
		PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_UPDATE, null);
	}
	
	public static void retryDownload(ManagerData data){
		stopDownload(3, data);
		PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_PACKAGE, data.strPackageName);
	}
	
	public static void stopDownload(){
		stopDownload(0);
		PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_UPDATE, null);
	}
	
	public static void stopDownload(ManagerData data){
		stopDownload(0, data);
		PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_PACKAGE, data.strPackageName);
	}
	
	/**
	 * Cancels every task by calling onCancelled directly, then empties the pool, so
	 * isDownloading() turns false.
	 */
	private static void stopDownload(int operationType){
		synchronized(mAsyncTasks) {
			for(int i=0, count=mAsyncTasks.size(); i<count; i++){
				DownloadAsyncTask tmptask = mAsyncTasks.get(i);
				tmptask.onCancelled();
			}
			mAsyncTasks.clear();
		}
		// 线程等待类只能更改下载队列中的状态
		if(PageData.mAllDownloadData!=null){
			synchronized(PageData.mAllDownloadData) {
				for(int i=0, count=PageData.mAllDownloadData.size(); i<count; i++){
					ManagerData tmpdata = PageData.mAllDownloadData.get(i);
					if(tmpdata.fileOperation==1 || tmpdata.fileOperation==4){
						tmpdata.fileOperation = operationType;
						tmpdata.fileHashCode = 0;
						mDBHelper.updateManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, tmpdata);
					}
				}
				// The same change is written in bulk to stored download rows whose fileOperation
				// is still 1 or 4, covering rows that the in-memory list does not hold.
				ContentValues values = new ContentValues();
				values.put("fileOperation", operationType);
				values.put("fileHashCode", 0);
				StringBuffer whereClause = new StringBuffer();
				whereClause.append("isInDownload=1");
				whereClause.append(" and fileOperation in (1, 4)");
				mDBHelper.updateManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, values, whereClause.toString());
			}
		}
	}
	
	/**
	 * The task is found by fileHashCode; when none matches, the new code is still set and
	 * persisted.
	 */
	private static void stopDownload(int operationType, ManagerData data){
		synchronized(mAsyncTasks) {
			for(int i=0, count=mAsyncTasks.size(); i<count; i++){
				DownloadAsyncTask tmptask = mAsyncTasks.get(i);
				if(data.fileHashCode==tmptask.hashCode()){
					data.fileHashCode = 0;
					tmptask.onCancelled();
					mAsyncTasks.remove(i);
					break;
				}
			}
		}
		data.fileOperation = operationType;
		mDBHelper.updateManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, data);
		// Frees a slot, so the next queued record starts.
		startDownlaod();
	}
	
	/**
	 * Called when a download task ends; only the record bound to a live task is updated.
	 */
	public static void finishDownload(ManagerData data){
		synchronized(mAsyncTasks) {
			for(int i=0, count=mAsyncTasks.size(); i<count; i++){
				DownloadAsyncTask tmptask = mAsyncTasks.get(i);
				if(data.fileHashCode==tmptask.hashCode()){
					data.fileHashCode = 0;
					// Code 3 (retry or no space) is kept so restartDownlaod can pick it up; any
					// other code becomes 0.
					if(data.fileOperation!=3){
						data.fileOperation = 0;
					}
					tmptask.onCancelled();
					mAsyncTasks.remove(i);
					mDBHelper.updateManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, data);
					PageData.refreshMainInterface(ManagerUtil.MANAGER_DATA_PACKAGE, data.strPackageName);
					// fileState 3 means the whole file is on disk.
					if(data.fileState==3){
						// 下载报告
						if(ConfigData.isstatistics){
							// Nonzero state sends the softdown report; the listener resets the
							// state to 0 only if the downreport reply had set it to 2.
							if(data.iManagerState!=0){
								ProtocolTask pTask = new ProtocolTask();
								pTask.setListener(runOnPostExecuteListener(data));
								pTask.execute("softdown", Request.SoftDown(data.strManagerId, (data.strStatisticparam2==null)?data.strStatisticparam:data.strStatisticparam2, data.isUpdateData));
							}
						}
						// 显示下载完成通知
						if(FileUtil.haveSDCard()){
							File tmpfile = new File(data.filePath+data.fileName+data.fileExtName);
					        // 点击通知的动作设置
							Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
					        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        notificationIntent.setDataAndType(Uri.fromFile(tmpfile), FileType.getMIMEType(tmpfile));		        
					        // 通知属性的设置	       
					        Notification notification=new Notification();		
					        notification.icon = R.drawable.icon;	
					        notification.tickerText = mContext.getString(R.string.noti_downloadprompt);
					        if(SettingData.setting_downloadbell){
					        	notification.defaults=Notification.DEFAULT_SOUND;
					        }
					        notification.flags=Notification.FLAG_AUTO_CANCEL;
					        // The id is the package name's hash, which addPackage and
					        // removeDownload later cancel.
					        NotificationUtil.sendActivityNotification(mContext,data.strPackageName.hashCode(),notification,notificationIntent,mContext.getString(R.string.noti_downloadtitle),data.strManagerName+mContext.getString(R.string.noti_downloadmessageend));
						}else{
							// 显示下载完成通知
							finishDownloadNotification(data);
						}
					}
					break;
				}
			}
		}
		// Called even when no task matched, so queued downloads fill any free slot.
		startDownlaod();
	}
	
	
	/**
	 * Builds the completion notice used without an SD card. Tapping it goes to the app's
	 * BroadcastReceiver with action RECEIVER_FINISHDOWNLOAD, carrying the package name and the
	 * file path, name and extension as extras.
	 */
	@SuppressWarnings("deprecation")
	private static void finishDownloadNotification(ManagerData data){
        Intent notificationIntent = new Intent(mContext, com.sellelix.Broadcast.BroadcastReceiver.class);
        notificationIntent.setAction("RECEIVER_FINISHDOWNLOAD");
        notificationIntent.putExtra("filePackageName", data.strPackageName);
        notificationIntent.putExtra("filePath", data.filePath);
        notificationIntent.putExtra("fileName", data.fileName);
        notificationIntent.putExtra("fileExtName", data.fileExtName);	  
        // 通知属性的设置	       
        Notification notification=new Notification();
        notification.icon = R.drawable.icon;	
        notification.tickerText = mContext.getString(R.string.noti_downloadprompt);
        if(SettingData.setting_downloadbell){
        	notification.defaults=Notification.DEFAULT_SOUND;
        }
        notification.flags=Notification.FLAG_AUTO_CANCEL;
        NotificationUtil.sendBroadcastNotification(mContext,data.strPackageName.hashCode(),notification,notificationIntent,mContext.getString(R.string.noti_downloadtitle),data.strManagerName+mContext.getString(R.string.noti_downloadmessageend));
	}
	
	
	/**
	 * mcontext must be a ManagerActivity, otherwise the cast throws ClassCastException; after the
	 * call it becomes the shared context.
	 */
	public static void runUpdateAll(Context mcontext){
		long before = System.currentTimeMillis();	
		((ManagerActivity)mcontext).checkAllAppSign();
		mContext = mcontext;
		long back = System.currentTimeMillis();
	}
	
	/**
	 * All tasks are cancelled first, then every record leaves the download list through the bulk
	 * removeDownload, which receives the download list itself.
	 */
	public static void runDeleteAll(){
		long before = System.currentTimeMillis();	
		synchronized(mAsyncTasks){
			for(int i=0, count=mAsyncTasks.size(); i<count; i++){
				DownloadAsyncTask tmptask = mAsyncTasks.get(i);
				tmptask.onCancelled();
			}
			mAsyncTasks.clear();
		}
		removeDownload(PageData.mAllDownloadData);
		long back = System.currentTimeMillis();
	}

	
	/**
	 * 创建一个ManagerData
	 * @param packagename 应用程序的包名
	 * @return ManagerData对象
	 */
	public static ManagerData createManagerData(String packagename){
		// Returns null for a null, empty or whitespace-only name.
		ManagerData tmpdata = null;
		if(packagename!=null && !packagename.trim().equals("")){
			tmpdata = new ManagerData();
			tmpdata.strPackageName= packagename;
		}
		return tmpdata;
	}
	
	/**
	 * 根据参数获取存在于已安装应用程序列表的信息
	 * @param packagename 应用程列表的包名
	 * @param strId 应用程序ID
	 * @param downloadurl 下载地址
	 * @return 下载信息
	 */
	public static  ManagerData setExistsManagerData(String packagename, String strId ,String downloadurl){
		// Returns null if any argument is null or no entry matches. Otherwise the first
		// case-insensitive match gets the new id and URL, and its file fields are recomputed.
		// Requires the master list to be loaded.
		if(packagename!=null && strId!=null && downloadurl!=null){
			for(int i=0,count=PageData.mAllPackageData.size(); i<count; i++){
				ManagerData tmpdata = PageData.mAllPackageData.get(i);
				if(packagename.equalsIgnoreCase(tmpdata.strPackageName)){
					tmpdata.strManagerId = strId;
					tmpdata.strManagerDownloadUrl = downloadurl;
					return getManagerData(tmpdata);
				}
			}
		}
		return null;
	}
	
	/**
	 * 转化服务器获取的参数到下载表中
	 * @param data 从服务器获取的信息
	 * @return 转化后的ManagerData
	 */
	public static ManagerData getManagerData(ProductData data){
		// Builds a fresh download record from a server product; the record is not added to any
		// list here.
		ManagerData tmpdata = new ManagerData();
		tmpdata.fileState = 0;
		tmpdata.fileOperation = 0;
		tmpdata.fileUrl = data.strDownloadUrl;
		tmpdata.filePath = ConfigData.sdcardpath+"/sellelix/Application/";
		try {
			// Example: package "a.b", version 12 and a URL ending "/x.apk" give fileName "a.b12"
			// and fileExtName ".apk".
			tmpdata.fileName = toFileNamePart(data.strPackageName+data.iVersionCode);
			tmpdata.fileExtName = toFileNamePart(data.strDownloadUrl.substring(data.strDownloadUrl.lastIndexOf(".")));
		} catch (Exception e) {
			tmpdata.fileName = toFileNamePart(data.strId);
			tmpdata.fileExtName = ".apk";
		}
		tmpdata.iLayoutType = 2;
		tmpdata.strManagerId = data.strId;
		tmpdata.strManagerName= data.strName;
		tmpdata.strManagerMade= data.strMade;
		tmpdata.strManagerFree= data.strFee;
		tmpdata.iManagerScore = data.strScore;
		tmpdata.strManagerType= data.strType;
		tmpdata.strManagerIconUrl = data.strIconUrl;
		tmpdata.strManagerDownloadUrl = data.strDownloadUrl;
		tmpdata.strManagerPackageName = data.strPackageName;
		tmpdata.strManagerVersionName = data.strVersionName;
		tmpdata.iManagerVersionCode= data.iVersionCode;
		tmpdata.strManagerAd = data.strAd;
		tmpdata.strStatisticparam= data.strStatisticParam;
		// The installed-package fields are filled from the product too, so name-based lookups find
		// the record before anything is installed.
		tmpdata.strPackageName = data.strPackageName;
		tmpdata.iPackageVersionCode= data.iVersionCode;
		return tmpdata;
	}
	
	/**
	 * 单独更新一个ManagerData的文件路径
	 * @param data ManagerData
	 * @return 更新好文件路径的ManagerData
	 */
	public static ManagerData getManagerData(ManagerData data){
		// Mutates and returns the same object, so addDownload(getManagerData(x)) passes x itself.
		// Unlike the ProductData form there is no fallback: a null URL or one without a '.'
		// throws.
		data.fileState = 0;
		data.fileOperation = 0;
		data.fileUrl = data.strManagerDownloadUrl;
		data.filePath = ConfigData.sdcardpath+"/sellelix/Application/";
		data.fileName = toFileNamePart(data.strPackageName+data.iPackageVersionCode);
		data.fileExtName = toFileNamePart(data.strManagerDownloadUrl.substring(data.strManagerDownloadUrl.lastIndexOf(".")));
		return data;
	}
	
	/**
	 * 将文件名片段中的路径分隔符替换为下划线，使文件保持在下载目录中
	 * @param part 文件名片段
	 * @return 不含路径分隔符的文件名片段
	 */
	private static String toFileNamePart(String part){
		if(part==null){
			return null;
		}
		// Example: "a/b\c" becomes "a_b_c"; null passes through unchanged.
		return part.replace('/', '_').replace('\\', '_');
	}
	
	/**
	 * 加载下载文件属性
	 * @param data FileData对象
	 * @return 下载文件对象
	 */
	private static File loadFile(FileData data){
		try {
			File tmpFile;
			if(FileUtil.haveSDCard()){
				tmpFile = new File(data.filePath+data.fileName+data.fileExtName);
			}else{
				// Without an SD card the file is looked for by name in the app's private files
				// directory.
				tmpFile = mContext.getFileStreamPath(data.fileName+data.fileExtName);
			}			
			if(tmpFile.exists()){
				// Progress follows the real file length, so counts match what is on disk after a
				// restart.
				if(data.fileDownloadSize!=tmpFile.length()){
					data.fileDownloadSize = tmpFile.length();
				}
				// A length equal to fileSize marks the download complete (fileState 3).
				if(data.fileDownloadSize==data.fileSize){
					data.fileState = 3;	
				}
			}else{
				// A missing file resets size, progress and state, so the download starts again
				// from zero.
				data.fileSize = 0;
				data.fileDownloadSize = 0;
				data.fileState = 0;	
			}
			return tmpFile;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
			}
		}
		return null;
	}
	
	/**
	 * 检查是否有文件在后台下载
	 * @return 是否有文件在后台下载
	 */
	public static boolean isDownloading(){
		// Counts running tasks only; queued records do not count.
		return mAsyncTasks.size()>0;
	}
	
	/**
	 * 告知需要更新的程序信息
	 * 
	 * @param context
	 *            当前上下文
	 */
	public static void runUpdateNotification(Context context,boolean isSound){
		// Counts only updates not marked ignored; stays 0 when the update list does not exist.
		int count = 0;
		if(PageData.mAllUpdateData != null){
			count = getUpdateListConutEXIgnore();
		}
		Intent notificationIntent = new Intent(context, com.sellelix.Broadcast.BroadcastReceiver.class);
		notificationIntent.setAction("RECEIVER_JUMPTOUPDATE");
		// 通知属性的设置
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = context.getString(R.string.noti_updateprompt);
		// Sound plays only when the caller asks for it and the user's setting allows it.
		if(isSound && SettingData.setting_notify){
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Example: 3 updates with 1 ignored give number 2 and a message of the start string, "2",
		// and the end string.
		notification.number = count;
		// This notice uses id 1; it is cancelled when updates are turned off in settings or the
		// count is 0.
		if(SettingData.setting_update){
			if(count > 0){
				NotificationUtil.sendBroadcastNotification(context, 1, notification,notificationIntent, context.getString(R.string.noti_updatetitle),context.getString(R.string.noti_updatemessagestart)+count+ context.getString(R.string.noti_updatemessageend));
			}else{
				NotificationUtil.cancelNotification(context, 1);
			}
		}else{
			NotificationUtil.cancelNotification(context, 1);
		}
		if(PageData.mAllUpdateData != null){
			System.out.println("count=="+count);
			// Refresh type 5 carries the count as text; it is null when the update list is empty
			// and "0" when every entry is ignored.
			PageData.refreshMainInterface(5,PageData.mAllUpdateData.size() == 0 ? null : String.valueOf(count));
		}
	}
	
	/**
	 * 对程序列表和更新列表重新排序
	 * @param list 需要重新排序的数据列表
	 * @param sortType 排序方式
	 */
	public static void runSort(List<ManagerData> list, int sortType){
		// The flag to update is chosen by list identity; any other list uses index 0.
		int currentTab = MANAGER_DATA_DEFAULT;
		try {
			if(list==PageData.mPackageDatas){
				currentTab = MANAGER_DATA_PACKAGE;
			}else if(list==PageData.mAllUpdateData){
				currentTab = MANAGER_DATA_UPDATE;
			}
			mIsNeedSort[currentTab] = false;
			// Ordering uses only the first character's code, so uppercase sorts before lowercase
			// and labels sharing a first letter are not ordered among themselves. Example: labels
			// "b","a": at i=1, 'a' is less than 'b', so they swap to "a","b".
			if(MANAGER_SORT_ASC==sortType){
				for(int i=1,count1=list.size(); i<count1; i++){
					ManagerData tmpdata1 = list.get(i);
					// A record without a label stays where it is and the flag is set, so a later
					// isNeedSort check asks for another sort.
					if(tmpdata1.strPackageLabel==null){
						mIsNeedSort[currentTab] = true;
						continue;
					}
					for(int j=0;j<i;j++){
						ManagerData tmpdata2 = list.get(j);
						if(tmpdata2.strPackageLabel==null){
							continue;
						}
						if(tmpdata1.strPackageLabel.charAt(0)<tmpdata2.strPackageLabel.charAt(0)){
							ManagerData tmpdata3 = list.get(i);
							list.set(i, list.get(j));
							list.set(j, tmpdata3);
						}
					}
				}
			}else if (MANAGER_SORT_DESC==sortType){
				// The descending pass swaps when the later item's first character is greater.
				for(int i=0,count1=list.size(); i<count1; i++){
					ManagerData tmpdata1 = list.get(i);
					if(tmpdata1.strPackageLabel==null){
						mIsNeedSort[currentTab] = true;
						continue;
					}
					for(int j=0;j<i;j++){
						ManagerData tmpdata2 = list.get(j);
						if(tmpdata2.strPackageLabel==null){
							continue;
						}
						if(tmpdata1.strPackageLabel.charAt(0)>tmpdata2.strPackageLabel.charAt(0)){
							ManagerData tmpdata3 = list.get(i);
							list.set(i, list.get(j));
							list.set(j, tmpdata3);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, for example charAt(0) on an empty label, leaves a partial order and
			// marks the list for another sort.
			e.printStackTrace();
			mIsNeedSort[currentTab] = true;
		}
	}
	
	/**
	 * 判断是否需要重新排序
	 * @param sortType 排序类别
	 * @return 是否需要重新排序
	 */
	public static boolean isNeedSort(int sortType){
		// sortType must lie from 0 to 3, since the array has four slots; MANAGER_DATA_WIDGET (4)
		// would throw ArrayIndexOutOfBoundsException.
		return mIsNeedSort[sortType];
	}
	
	/**
	 * 下载统计上报的回调
	 */
	private static ProtocolTask.TaskListener runOnPostExecuteListener(final ManagerData data){
		// A downreport reply moves any nonzero state to 2 and a softdown reply moves 2 to 0, each
		// stored. Network errors change nothing, so state 1 stays and the downreport is sent again
		// when the download list is rebuilt.
		return new ProtocolTask.TaskListener(){
			@Override
			public void onPostExecute(InputStream is) {
				String action = Parse.Action(is);
				if(action!=null && action.equals("downreport")){
					if(data.iManagerState!=0){
						data.iManagerState = 2;
						mDBHelper.updateManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, data);
					}
				}else if(action!=null && action.equals("softdown")){
					if(data.iManagerState==2){
						data.iManagerState = 0;
						mDBHelper.updateManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, data);
					}
				}
			}

			@Override
			public void onNetworkingError() {}

			@Override
			public void onNetworkingFailed() {}
		};
	}
	
	/**
	 * 保存Widget用到的更新数据列表
	 * @param datalist 数据列表
	 */
	public static boolean runSaveWidgetData(Context context, List<ManagerData> datalist){
		// Replaces the stored widget list entirely and returns the result of addManagerData.
		if(mDBHelper==null){
			mDBHelper = DataBaseHelper.getInstance(context);
		}
		mDBHelper.removeManagerData(MANAGER_DATA_WIDGET);
		return mDBHelper.addManagerData(MANAGER_DATA_WIDGET, datalist);
	}
	
	/**
	 * 检测磁盘是否有5M以上的闲置空间
	 * @return 是否有5M以上的闲置空间
	 */
	private static boolean checkDiskSpace(){
		File file;
		if(FileUtil.haveSDCard()){
			file = Environment.getExternalStorageDirectory();
		} else{
			file = Environment.getDataDirectory();
		}
		StatFs statfs = new StatFs(file.getPath());
        // Free bytes are block size times available blocks; the threshold is 5 × 1024 × 1024 =
        // 5,242,880 bytes. Example: 4096-byte blocks with 1,000 available give 4,096,000, below
        // the threshold, so a toast appears and the result is false.
        long blocSize = statfs.getBlockSize();
        long blockCount = statfs.getBlockCount();
        long availableBlocks = statfs.getAvailableBlocks();
        long freespace = 1024*1024*5;
        if(freespace < blocSize * availableBlocks){
        	return true;
        }else{
        	// The message names external or internal storage to match the directory that was
        	// checked.
        	if(FileUtil.haveSDCard()){
        		Toast.makeText(mContext, mContext.getString(R.string.alert_sdcardspacenull), Toast.LENGTH_SHORT).show();
        	}else{
        		Toast.makeText(mContext, mContext.getString(R.string.alert_phonespacenull), Toast.LENGTH_SHORT).show();
        	}
        }
		return false;
	}
	
	/**
	 * 载入并根据忽略列表设置更新程序IsIgnore标识
	 * @param context
	 */
	public static void getIgnoreDatas(Context context){
		if(PageData.mAllIgnoreData==null){
			PageData.mAllIgnoreData = new ArrayList<ManagerData>();
		}
		synchronized(PageData.mAllIgnoreData) {
			PageData.mAllIgnoreData.clear();
			// The shared ignore list is checked for null again after this call, before it is used.
			IgnoreListData.GetListData(mContext);
			if(PageData.mAllIgnoreData==null){
				PageData.mAllIgnoreData = new ArrayList<ManagerData>();
			}
			for(int i=0, count=PageData.mAllIgnoreData.size(); i<count; i++){
				ManagerData tmpdata = PageData.mAllIgnoreData.get(i);
				// Needs the update list built. Matching compares the ignore entry's
				// strManagerPackageName with the update's strPackageName, case-sensitively, and
				// marks only the first match.
				for(int j=0;j<PageData.mAllUpdateData.size();j++){
					ManagerData tmpUpdatedata = PageData.mAllUpdateData.get(j);
					if(tmpdata.strManagerPackageName.equals(tmpUpdatedata.strPackageName)){
						tmpUpdatedata.isIgnore = true;
						break;
					}
				}
			}
		}
		// Rebuilds the ignore list from the flags and moves ignored updates to the end.
		getIgnoreDataForUpdate();
	}
	
	/**
	 * 刷新忽略的应用列表
	 * @param Ignoredatalist 忽略列表数据
	 */
	public static void refreshIgnoreDatas(List<ManagerData> Ignoredatalist){
		// Nothing happens for null or empty input or when the update list does not exist.
		if(Ignoredatalist==null || Ignoredatalist.size()==0 || PageData.mAllUpdateData==null){
			return;
		}
		long before = System.currentTimeMillis();
		if(PageData.mAllIgnoreData==null){
			// the saved list marks the updates, as at the manager's start
			getIgnoreDatas(mContext);
			return;
		}
		// Marks are reapplied from the shared PageData.mAllIgnoreData list.
		synchronized(PageData.mAllUpdateData){
			for(int i=0, count=PageData.mAllIgnoreData.size(); i<count; i++){
				ManagerData tmpdata = PageData.mAllIgnoreData.get(i);
				for(int j=0;j<PageData.mAllUpdateData.size();j++){
					ManagerData tmpUpdatedata = PageData.mAllUpdateData.get(j);
					if(tmpdata.strManagerPackageName.equals(tmpUpdatedata.strPackageName)){
						tmpUpdatedata.isIgnore = true;
						break;
					}
				}
			}
		}
		 getIgnoreDataForUpdate();
	 long back = System.currentTimeMillis();
	}
	
	/**
	 * 根据更新列表重建忽略列表，并把忽略的应用移到更新列表末尾
	 */
	public static void getIgnoreDataForUpdate(){
		synchronized(PageData.mAllUpdateData) {
			// The ignore list is rebuilt from isIgnore flags alone, so it ends up holding the same
			// objects as the update list.
			PageData.mAllIgnoreData.clear();
			
			for(int j=0;j<PageData.mAllUpdateData.size();j++){
				ManagerData tmpUpdatedata = PageData.mAllUpdateData.get(j);
				if(tmpUpdatedata.isIgnore){
					PageData.mAllIgnoreData.add(tmpUpdatedata);
				}
			}
		}
		synchronized(PageData.mAllIgnoreData) {
			for(int j=0;j<PageData.mAllIgnoreData.size();j++){
				ManagerData tmpUpdatedata = PageData.mAllIgnoreData.get(j);
				// Each ignored entry is removed and appended, moving ignored updates to the end in
				// their current order; example: A, B (ignored), C become A, C, B.
				if(PageData.mAllUpdateData.contains(tmpUpdatedata)){
					PageData.mAllUpdateData.remove(tmpUpdatedata);
					PageData.mAllUpdateData.add(tmpUpdatedata);	
				}
			}
		}
		// The flag is cleared so isNeedSort(MANAGER_DATA_UPDATE) reports no sort is needed,
		// keeping ignored entries at the end.
		mIsNeedSort[MANAGER_DATA_UPDATE] = false;

	}
	/**
	 * Asks the server to check the installed app's signature before an update download. While
	 * isUpdataBtnRequesting is set, a second request for the same record only shows a toast. When
	 * no MD5 key is read from the installed app, the update is added to downloads directly.
	 */
	public static void checkAppSign(final ManagerData appData,ProtocolTask task){
		// 根据要升级的程序的包名来获取校验码  
		if(appData.isUpdataBtnRequesting){
			Toast.makeText(mContext, "正在检查签名", 1000).show();
			return;
		}
		ApkInfoData data = ApkInfoUtil.getInstallEdSign(mContext, appData.strPackageName);
		
		if(data.strMD5Key==null){
			Toast.makeText(mContext, appData.strPackageLabel+"加入下载表", Toast.LENGTH_SHORT).show();
			addDownload(getManagerData(appData), null);
			return;
		}
		// Set just before the request and cleared in every callback, success or failure.
		appData.isUpdataBtnRequesting = true;
		// 已安装程序的签名校验码校验是否被篡改
		data.strPackageName = appData.strPackageName;
		ProtocolTask task1 = new ProtocolTask();
		task1.setListener(new ProtocolTask.TaskListener(){
			@Override
			public void onNetworkingError() {
				appData.isUpdataBtnRequesting = false;
			}

			@Override
			public void onNetworkingFailed() {
				appData.isUpdataBtnRequesting = false;
			}

			
			@Override
			public void onPostExecute(InputStream is) {
				
				appData.isUpdataBtnRequesting = false;
				// Each result is matched to the update list by exact name; a strKeyResult of "N"
				// clears isSignErr, and any other value leaves it unchanged.
				List<ApkInfoData> listData = Parse.Parse_SignCheck(is);
				boolean isHas = false;
				ManagerData updateApp = null;
				ApkInfoData data = null;
				if(listData!=null){
					for(int j=0;j<listData.size();j++){
						 data = listData.get(j);
						for(int i=0;i<PageData.mAllUpdateData.size();i++){
							if(PageData.mAllUpdateData.get(i).strPackageName.equals(data.strPackageName)){
								isHas = true;
								updateApp = PageData.mAllUpdateData.get(i);
								updateApp.isUpdataBtnRequesting = false;
								if(data.strKeyResult.equals("N")){
									updateApp.isSignErr = false;
								}
								break;
							}
						}
					}
					// If no result matches the update list, the record passed in is used together
					// with the last result read.
					if(!isHas){
						updateApp = appData;
						if(data.strKeyResult.equals("N")){
							updateApp.isSignErr = false;
						}
						
					}
					// With more than one result, or no record found, the dialog is shown for the
					// first entry of the update list, which therefore has to be non-empty.
					if(listData.size()>1||updateApp==null){
						updateApp = PageData.mAllUpdateData.get(0);
						updateApp.isUpdataBtnRequesting = false;
						showAletDlg(mContext, updateApp.strPackageLabel, updateApp.strPackageName);
						return;
					} else {
						updateApp.isUpdataBtnRequesting = false;
						// isSignErr false shows the dialog; true marks the record as an update and
						// adds it to downloads.
						if(!updateApp.isSignErr){
							showAletDlg(mContext, updateApp.strPackageLabel, updateApp.strPackageName);
						}else{
							updateApp.isUpdateData = true;
							Toast.makeText(mContext, updateApp.strPackageLabel+"加入下载表", Toast.LENGTH_SHORT).show();
							addDownload(getManagerData(updateApp), null);
						}
					}
				}
			}
			
		});
		task1.execute("signature", Request.Rschecksign(data.strPackageName, data.strMD5Key));
	}
	/**
	 * Returns the first exact, case-sensitive match, or null when the update list is missing or
	 * holds no such name.
	 */
	public static ManagerData getUpdataData(String packName){
		if(PageData.mAllUpdateData!=null){
			ManagerData data = null;
			for(int i=0;i<PageData.mAllUpdateData.size();i++){
				if(PageData.mAllUpdateData.get(i).strPackageName.equals(packName)){
					data = PageData.mAllUpdateData.get(i);
					break;
				}
			}
			return data;
		}else{
			return null;
		}
		
	}
	/**
	 * Hands the package to ApplicationUtil.unInstall using the shared context.
	 */
	public static void unInstallforUodate(String packageName){
		ApplicationUtil.unInstall(mContext, packageName);
	}
	
	/**
	 * Ignored updates are left out of this count, which runUpdateNotification uses for its number
	 * and message.
	 */
	public static int getUpdateListConutEXIgnore(){
		int count = 0;
		if(PageData.mAllUpdateData != null){
			for(int i = 0;i<PageData.mAllUpdateData.size();i++){
				if(!PageData.mAllUpdateData.get(i).isIgnore){
					count+=1;
				}
			}
			return count;
		}else{
			return 0;
		}
		
	}
}
