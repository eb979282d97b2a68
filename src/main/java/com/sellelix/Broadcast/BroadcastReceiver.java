/*
 * Keeps the app's package and download state in step with system and app broadcasts. Install and
 * removal events add or remove entries through ManagerUtil, and a finished download is either
 * handed to the installer or opened directly. Connectivity changes restart or retry downloads and
 * may start SellelixService, and boot completion initialises atom data and starts the service with
 * task 4. The two custom action strings let other parts of the app send intents here. Every branch
 * works on static state in PageData, AtomData and MainTabActivity rather than on the receiver
 * instance.
 */
package com.sellelix.Broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Common.ApplicationUtil;
import com.sellelix.Common.FileUtil;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.ManagerData;
import com.sellelix.Data.PageData;
import com.sellelix.MainTabActivity;
import com.sellelix.Network.NetworkUtil;
import com.sellelix.R;
import com.sellelix.Service.SellelixService;

import java.io.File;

public class BroadcastReceiver extends android.content.BroadcastReceiver {
	/**
	 * Custom action that brings MainTabActivity forward with jump type 3.
	 */
	public static final String RECEIVER_JUMPTOUPDATE = "RECEIVER_JUMPTOUPDATE";

	/**
	 * Custom action whose intent carries the finished file's package name, directory, base name
	 * and extension as extras.
	 */
	public static final String RECEIVER_FINISHDOWNLOAD = "RECEIVER_FINISHDOWNLOAD";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action selects at most one branch below; any other action is ignored.
		String action = intent.getAction();
		Log.d("XX", "action:[" + action + "]");
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// strip the "package:" prefix of the data URI
			String packageName = intent.getDataString().substring(8);
				
			try {
				// The new package is looked up so its flags and version can be copied into a
				// ManagerData record; if it cannot be found, nothing is added.
				PackageInfo pi = context.getPackageManager().getPackageInfo(
						packageName, PackageManager.GET_ACTIVITIES);
				ManagerUtil.addPackage(context, ApplicationUtil
						.getManagerData(pi));
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			String packageName = intent.getDataString().substring(8);
			intent.getStringExtra("123");
			Log.d("XX", "ACTION_PACKAGE_REMOVED()===[" + intent.getDataString()
					+ "]");
			// The app's own package is skipped, so its removal never touches the manager lists.
			if (!packageName.equals("com.sellelix")) {
				ManagerData data = ManagerUtil.getUpdataData(packageName);
				// Removing a package whose update record is flagged isdlg queues a download of
				// that update; clearing isdlg afterwards keeps a second removal broadcast from
				// queuing it again.
				if (data != null&&data.isdlg) {
					data.isUpdateData = true;
					Toast.makeText(context,
							data.strPackageLabel + "加入下载表", Toast.LENGTH_SHORT)
							.show();
					ManagerUtil.addDownload(data, null);
					data.isdlg = false;
				}

				try {

					PackageInfo pi = context.getPackageManager()
							.getPackageInfo(packageName,
									PackageManager.GET_ACTIVITIES);
					ManagerUtil.removePackage(context, ApplicationUtil
							.getManagerData(pi));

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// When the package manager no longer knows the name, a record built from the
					// name alone is removed instead, so the entry still leaves the list.
					ManagerUtil.removePackage(context, ManagerUtil
							.createManagerData(packageName));
				}
			}
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			String packageName = intent.getDataString().substring(8);
			// Only a replacement of this app itself matters: the file named after the app label
			// plus ".apk" is deleted from the app's private files directory.
			if (packageName.equals(context.getPackageName())) {

				context.deleteFile(context
						.getString(R.string.app_name)
						+ ".apk");
			}

		}else if(RECEIVER_JUMPTOUPDATE.equals(action)){
			Intent tmpintent = new Intent(context, MainTabActivity.class);
			// A receiver context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
			// one from here.
			tmpintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The static jump type is set before the start so it is already in place when the
			// activity comes up.
			MainTabActivity.mJumpType = 3;
			context.startActivity(tmpintent);
				
		}
		else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			AppStoreUtil.initAtom(context);
			// If the uid is still blank after initAtom, network dialog 7 is shown before the
			// service starts.
			if (AtomData.uid.trim().equals("")) {
				AppStoreUtil.handleNetworkDialog(context, 7);
			}
			Intent tmpintent = new Intent(context, SellelixService.class);
			tmpintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The StartServiceTask extra is 4 here and 5 in the connectivity branch below.
			tmpintent.putExtra("StartServiceTask", 4);
			context.startService(tmpintent);
		} else if (RECEIVER_FINISHDOWNLOAD.equals(action)) {
			System.out.println("RECEIVER_FINISHDOWNLOAD.equals=== "+action);
			String packageName = intent.getStringExtra("filePackageName");
			String filePath = intent.getStringExtra("filePath");
			String fileName = intent.getStringExtra("fileName");
			String fileExtName = intent.getStringExtra("fileExtName");
			System.out.println("packageName.equals=== "+packageName);
			System.out.println("filePath.equals=== "+filePath);
			System.out.println("fileName.equals=== "+fileName);
			System.out.println("fileExtName.equals=== "+fileExtName);
			if (packageName != null) {
				// While a download list is loaded, installation is left to ManagerUtil by package
				// name; the file is opened directly only when that list is null or empty.
				if (PageData.mAllDownloadData != null
						&& PageData.mAllDownloadData.size() > 0) {
					ManagerUtil.installDownloadData(packageName);
				} else {
					synchronized (packageName) {
						// A package name of a single space counts as no package, and nothing is
						// opened.
						if (!packageName.equals(" ")) {

							// The three extras are joined with no separator added, so "/sdcard/" +
							// "app" + ".apk" gives "/sdcard/app.apk"; a missing file shows the
							// alert_packagenull toast instead.
							if (FileUtil.isFileExists(filePath + fileName + fileExtName)) {
								ApplicationUtil
										.openFile(
												context,
												new File(filePath + fileName + fileExtName),
												null);
							} else {
								Toast.makeText(
										context,
										context
												.getString(R.string.alert_packagenull),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		}else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
			// Downloads are restarted when a network is up and retried otherwise, but only when a
			// download list exists; the main interface is refreshed in both cases.
			if(NetworkUtil.isNetWorking(context)){
				if(PageData.mAllDownloadData!=null)
				ManagerUtil.restartDownlaod();
			}else{
				if(PageData.mAllDownloadData!=null)
				ManagerUtil.retryDownload();
			}
			PageData.refreshMainInterface(0, null);
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			  NetworkInfo.State wifiState = null;
			  NetworkInfo.State mobileState = null;
			  NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			  NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			  if (wifiInfo != null)
				  wifiState = wifiInfo.getState();
			  if (mobileInfo != null)
				  mobileState = mobileInfo.getState();
			             // If mobile is up and Wi-Fi is down, task 5 starts. If both are down, the
			             // receiver only logs. If Wi-Fi is up, task 5 starts whatever the mobile
			             // state. A device that reports no mobile network leaves mobileState null,
			             // so the first two tests fail and only a connected Wi-Fi starts the
			             // service.
			             if(wifiState != null && mobileState != null
			                    && NetworkInfo.State.CONNECTED != wifiState
			                    && NetworkInfo.State.CONNECTED == mobileState){
			            	 System.out.println("手机网络连接成功");
			            		Intent intent1 = new Intent(context,
			        					SellelixService.class);
			        			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        			intent1.putExtra("StartServiceTask", 5);
			        			context.startService(intent1);
			              }else if(wifiState != null && mobileState != null
			                   && NetworkInfo.State.CONNECTED != wifiState
			                   && NetworkInfo.State.CONNECTED != mobileState){
			            			 System.out.println("手机没有任何的网络");
			                 } else if(wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
			                	 System.out.println("无线网络连接成功");
			                	 Intent intent1 = new Intent(context,
				        					SellelixService.class);
				        			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        			intent1.putExtra("StartServiceTask", 5);
				        			context.startService(intent1);
			                 }
			
		}

	}
}
