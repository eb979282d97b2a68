/*
 * Static helpers that keep the app's global state in the static fields of AtomData, ConfigData,
 * PageData, SettingData and UserData, and persist part of it in the private "config2" preferences
 * file. initAtom fills AtomData at startup from a config asset, the saved preferences and the
 * telephony and display services. The other methods route list clicks and messages to activities,
 * show DialogActivity prompts, and toggle one shared PopupWindow for the menu, exit and no-update
 * views. They also count clicks in PageData maps, launch or share apps, and send install reports
 * through ProtocolTask.
 */
package com.sellelix.Common;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelix.Adapter.ProductsAdapter;
import com.sellelix.Data.AppinstallData;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.ConfigData;
import com.sellelix.Data.ManagerData;
import com.sellelix.Data.MessageData;
import com.sellelix.Data.MsaData;
import com.sellelix.Data.PageData;
import com.sellelix.Data.ProductData;
import com.sellelix.Data.SettingData;
import com.sellelix.Data.TabData;
import com.sellelix.Data.UserData;
import com.sellelix.DialogActivity;
import com.sellelix.FeedbackActivity;
import com.sellelix.Network.NetworkUtil;
import com.sellelix.ProductDetail;
import com.sellelix.ProductsList;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.R;
import com.sellelix.Service.SellelixService;
import com.sellelix.SettingActivity;
import com.sellelix.Task.ProtocolTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 此类描述的是: app应用操作
 */

public class AppStoreUtil {

	/**
	 * Popup kinds passed to onPopupWindowOpened: 1 builds the main menu, 2 the exit confirmation
	 * and 3 the no-update notice.
	 */
	public static final int PopupWindowType_1 = 1;
	public static final int PopupWindowType_2 = 2;
	public static final int PopupWindowType_3 = 3;
	/**
	 * Type of the window held in mPopupWindow. It is compared with each new request to decide
	 * whether the cached window can be reused; 0 means none has been built yet.
	 */
	private static int mPopupWindowType = 0;
	/**
	 * Single popup instance shared by all three popup kinds. It is kept after dismissal so that
	 * the next request of the same type only toggles its visibility.
	 */
	private static PopupWindow mPopupWindow = null;

	/**
	 * Call order matters here: the config asset first, then the stored preferences, then live
	 * telephony values. The live values overwrite the stored imei, and the stored screen size
	 * serves as the fallback when the display cannot be read.
	 */
	public static void initAtom(final Context context) {

		try {
			// 加载产品号配置
			InputStream input = context.getAssets().open("Config.txt");
			// When the asset cannot be opened, the IOException branch assigns fixed promote and
			// platform values instead.
			Parse.Config(input);
		} catch (IOException e) {
			e.printStackTrace();
			// 默认启动
			AtomData.promote = "21001";
			AtomData.platform = "A";
		}

		// 加载最后信息
		loadAtomPreferences(context);
		// 版本名
		AtomData.versionName = context.getString(R.string.versionName);
		// 读取基本信息
		TelephonyManager mPhoneM = null;
		// Any telephony failure, such as a missing service or a cast error, is caught as one
		// block. Fields after the failing call keep their earlier values, and the code below still
		// runs.
		try {
			mPhoneM = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// 设备号
			AtomData.imei = mPhoneM.getDeviceId() == null ? " " : mPhoneM
					.getDeviceId();
			// 卡号
			AtomData.imsi = mPhoneM.getSubscriberId() == null ? " " : mPhoneM
					.getSubscriberId();
			// 手机号
			AtomData.phone = mPhoneM.getLine1Number() == null
					|| mPhoneM.getLine1Number().equals("") ? " " : mPhoneM
					.getLine1Number();
			// 运营商名字
			AtomData.serid = mPhoneM.getNetworkOperatorName() == null ? " "
					: mPhoneM.getNetworkOperatorName();
			// 网络类型
			AtomData.nets = getNetworkType(mPhoneM.getNetworkType());
			// 基站信息,暂时只支持GSM
			GsmCellLocation gcl = (GsmCellLocation) mPhoneM.getCellLocation();
			// Every missing value is stored as a single space rather than an empty string, and the
			// same placeholder is used throughout AtomData. A cell or area code of -1 is treated
			// as unknown.
			if (gcl == null) {
				AtomData.cellid = " ";
				AtomData.lacode = " ";
			} else {
				AtomData.cellid = gcl.getCid() == -1 ? " " : String.valueOf(gcl
						.getCid());
				AtomData.lacode = gcl.getLac() == -1 ? " " : String.valueOf(gcl
						.getLac());
			}
			// 运营商国家码和网络码
			String networkOperator = String.valueOf(mPhoneM
					.getNetworkOperator());
			// The operator string is split after its third character, so "12345" gives mcode "123"
			// and ncode "45". Strings shorter than three characters throw inside substring and
			// land in the catch below.
			if (networkOperator == null
					|| networkOperator.trim().equals(""))
			{
				AtomData.mcode = " ";
				AtomData.ncode = " ";
			} else {
				AtomData.mcode = networkOperator.substring(0,3);
				AtomData.ncode = networkOperator.substring(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 手机型号（型号）
		AtomData.ua = Build.MODEL;
		// 客户端网络类型
		AtomData.smsce = NetworkUtil.getNetworkType(context).equals("wifi") ? "W"
				: "G";
		// 手机系统版本
		AtomData.sysvs = Build.VERSION.RELEASE;
		// The cast needs an Activity context. With any other context the catch reuses iScreenWitch
		// and iScreenHeight, which loadAtomPreferences has already read from storage, e.g. stored
		// 480 and 800 give "480*800".
		try {
			// 手机屏幕尺寸
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(mDisplayMetrics);
			AtomData.iScreenWitch = mDisplayMetrics.widthPixels;
			AtomData.iScreenHeight = mDisplayMetrics.heightPixels;
			AtomData.screen = mDisplayMetrics.widthPixels + "*"
					+ mDisplayMetrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
			AtomData.screen = AtomData.iScreenWitch + "*"
					+ AtomData.iScreenHeight;
		}
	}

	/**
	 * Reads the saved global state back from "config2". Most strings default to a single space,
	 * sword defaults to "", and the setting flags and sguide default as shown. The settings,
	 * sguide and userphone are read here, but saveAtomPreferences does not write them.
	 */
	public static void loadAtomPreferences(final Context context) {
		// app存储数据
		SharedPreferences sharedata = context.getSharedPreferences(
				"config2", Context.MODE_PRIVATE);
		// uid
		AtomData.uid = sharedata.getString("uid", " ");
		// imei
		AtomData.imei = sharedata.getString("imei", " ");
		// area
		AtomData.area = sharedata.getString("area", " ");
		// 时间戳
		ConfigData.timestamp = sharedata.getString("timestamp",
				" ");
		// 上次版本更新的信息
		ConfigData.mds = sharedata.getString("mds", " ");
		// 软件管理器的版本号
		ConfigData.smds = sharedata.getString("smds", " ");
		// 搜索关键字
		PageData.sword = sharedata.getString("sword", "");
		//升级手机号
		UserData.userphone=sharedata.getString("userphone"," ");
		
		PageData.sguide=sharedata.getBoolean("sguide", true);
		
		AtomData.iScreenWitch=sharedata.getInt("iScreenWitch", 0);
		AtomData.iScreenHeight=sharedata.getInt("iScreenHeight", 0);
		
		// 设置项
		SettingData.setting_update = sharedata.getBoolean("setting_update", true);
		SettingData.setting_notify = sharedata.getBoolean("setting_notify", true);
		SettingData.setting_downloadbell = sharedata.getBoolean("setting_downloadbell", false);
		SettingData.setting_downloadicon = sharedata.getBoolean("setting_downloadicon", true);
		SettingData.setting_screenshots = sharedata.getBoolean("setting_screenshots", true);
	}

	/**
	 * Writes back the fields that loadAtomPreferences reads, except the settings, sguide and
	 * userphone; userphone is written by setphone. All puts go into one editor and are committed
	 * together at the end.
	 */
	public static void saveAtomPreferences(final Context context) {
		// 存储app存储数据
		SharedPreferences.Editor dataEditor = context.getSharedPreferences(
				"config2", Context.MODE_PRIVATE).edit();
		// uid
		dataEditor.putString("uid", AtomData.uid);
		// imei
		dataEditor.putString("imei", AtomData.imei);
		// area
		dataEditor.putString("area", AtomData.area);
		// 时间戳
		dataEditor.putString("timestamp", ConfigData.timestamp);
		// 上次版本更新的信息
		if (!ConfigData.mds.trim().equals("")) {
			// A blank mds is skipped, so the last stored non-blank mds survives a session that
			// never received a new one.
			dataEditor.putString("mds", ConfigData.mds);
		}
		// 软件管理器的版本号
		dataEditor.putString("smds", ConfigData.smds);
		// 搜索关键字
		dataEditor.putString("sword", PageData.sword);
		//屏幕大小
		dataEditor.putInt("iScreenWitch", AtomData.iScreenWitch);
		dataEditor.putInt("iScreenHeight", AtomData.iScreenHeight);
		
		// 数据提交
		dataEditor.commit();
	}

	/**
	 * The keys carry the literal suffix "4.2" and must match those in loadUpdatePreferences
	 * exactly, or the flags fall back to their defaults.
	 */
	public static void saveUpdatePreferences(final Context context) {
		// 存储app存储数据
		SharedPreferences.Editor dataEditor = context.getSharedPreferences(
				"config2", Context.MODE_PRIVATE).edit();
		// isShortcut
		dataEditor.putBoolean("isShortcut4.2", PageData.isShortcut);
		// isFristGuide
		dataEditor.putBoolean("isFristGuide4.2", PageData.isFristGuide);
		// 数据提交
		dataEditor.commit();
	}

	/**
	 * When nothing is stored, isShortcut reads as false and isFristGuide as true.
	 */
	public static void loadUpdatePreferences(final Context context) {
		// app存储数据
		SharedPreferences sharedata = context.getSharedPreferences(
				"config2", Context.MODE_PRIVATE);
		// isShortcut
		PageData.isShortcut = sharedata.getBoolean("isShortcut4.2", false);
		// isFristGuide
		PageData.isFristGuide = sharedata.getBoolean("isFristGuide4.2", true);
	}
	/**
	 * Reloads only userphone from "config2", with a single space as the default. It is the read
	 * half of setphone.
	 */
	public static void getphone(final Context context)
	{
		SharedPreferences sharedata = context.getSharedPreferences(
				"config2", Context.MODE_PRIVATE);
		UserData.userphone=sharedata.getString("userphone"," ");
		
	}
	/**
	 * Stores the current UserData.userphone so that getphone and loadAtomPreferences can read it
	 * back.
	 */
	public static void setphone(final Context context)
	{
		SharedPreferences.Editor dataEditor = context.getSharedPreferences(
				"config2", Context.MODE_PRIVATE).edit();
		dataEditor.putString("userphone", UserData.userphone);
		dataEditor.commit();
	}

	/**
	 * Resets every update-related key in one commit: booleans to false, strings to "" and the ints
	 * to 0.
	 */
	public static void clearUpdatePreferences(final Context context) {
		SharedPreferences.Editor dataEditor = context.getSharedPreferences(
				"config2", Context.MODE_PRIVATE).edit();
		dataEditor.putBoolean("updateForce", false);
		dataEditor.putString("updateInstruction", "");
		dataEditor.putString("updateUrl", "");
		dataEditor.putString("updateFilePath", "");
		dataEditor.putString("updateVersionName", "");
		dataEditor.putInt("updateVersionCode", 0);
		dataEditor.putInt("updateProgress", 0);
		dataEditor.commit();
	}
	
	// 标签日统计
	public static boolean saveStatistics(final Context context,ArrayList<TabData> listTabData) {
		// Stores 0 under each tab's id as its key, so an empty list commits no changes. The return
		// value is the commit result.
		SharedPreferences.Editor dataEditor = context.getSharedPreferences("config2", Context.MODE_PRIVATE).edit();
		for (TabData tabData : listTabData) {
			dataEditor.putInt(tabData.id, 0);
		}
		return dataEditor.commit();
	} 
	
	// 标签日统计
	public static boolean removeStatistics(final Context context,ArrayList<TabData> listTabData) {
		// Writes the same zero counters as saveStatistics, one key per tab id, and returns the
		// commit result.
		SharedPreferences.Editor dataEditor = context.getSharedPreferences("config2", Context.MODE_PRIVATE).edit();
		for (TabData tabData : listTabData) {
			dataEditor.putInt(tabData.id, 0);
		}
		return dataEditor.commit();
	} 

	/**
	 * Maps the radio types listed in the switch to short labels. Any other type, including newer
	 * ones, yields the single-space placeholder used elsewhere for unknown values.
	 */
	private static String getNetworkType(int type) {
		String mNetwork = " ";
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			mNetwork = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			mNetwork = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			mNetwork = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			mNetwork = "EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			mNetwork = "EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			mNetwork = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			mNetwork = "UMTS";
			break;
		}
		return mNetwork;
	}

	/**
	 * Returns true only when AtomData.state is exactly "1"; state must not be null.
	 */
	public static boolean ProtocelOK(final Context context) {
		return AtomData.state.equals("1") ? true : false;
	}

	/**
	 * The return value is true only for layout type 4. Types 3, 5 and 8 do nothing and return
	 * false. Every other item must have a non-null strType, which selects a detail page, an
	 * external link or a product list. Unmatched types do nothing.
	 */
	public static boolean ListOnClick(final Context context,
			ProductData productData) {
		if (productData.iLayoutType == 3 || productData.iLayoutType == 5
				|| productData.iLayoutType == 8) {
			return false;
		} else if (productData.iLayoutType == 4) {
			return true;
		} else if (productData.strType.equals("res")
				|| productData.strType.equals("rsdetail")) {
			// 如果广告，进行点击数统计
			if (productData.strType.equals("rsdetail")) {
				// Advertisement clicks are counted before the network check, so a click is
				// recorded even when the detail page then fails to open for lack of a connection.
				AppStoreUtil.addAdvMapClick(productData.strIconUrl);
			}
			// Without a network the no-network dialog of type 1 is shown and no activity is
			// started.
			if (!NetworkUtil.isNetWorking(context)) {
				AppStoreUtil.handleNetworkDialog(context, 1);
				return false;
			}
			Intent intent = new Intent(context, ProductDetail.class);
			intent.putExtra("product_id", productData.strId);
			intent.putExtra("statisticparam", productData.strStatisticParam);
			intent.putExtra("product_packagename", productData.strPackageName);
			intent.putExtra("product_versioncode", productData.iVersionCode);
			context.startActivity(intent);
			return false;
		} else if (productData.strType.equals("link")) {
			AppStoreUtil.addAdvMapClick(productData.strIconUrl);
			// strId holds a URI for link items. The NEW_TASK flag lets this start from a
			// non-Activity context, and a failure to resolve the intent is only logged.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(productData.strId));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (productData.strType.equals("reslist")
				|| productData.strType.equals("sortlist")) {
			// Only "reslist" items count as advertisement clicks; "sortlist" opens the same
			// ProductsList screen with a different action extra.
			if (productData.strType.equals("reslist")) {
				AppStoreUtil.addAdvMapClick(productData.strIconUrl);
			}
			// 判断网络类型，没有连接的处理方式
			if (!NetworkUtil.isNetWorking(context)) {
				AppStoreUtil.handleNetworkDialog(context, 1);
				return false;
			}
			Intent intent = new Intent(context, ProductsList.class);
			if (productData.strType.equals("reslist")) {
				intent.putExtra("action", "reslist");
			} else {
				intent.putExtra("action", "sortlist");
			}
			intent.putExtra("statisticparam", productData.strStatisticParam);
			intent.putExtra("tabId", productData.strId);
			intent.putExtra("title", productData.strName);
			context.startActivity(intent);
		}
		return false;
	}

	/**
	 * 通知ListView中的指定应用刷新状态信息数据
	 */

	public static void checkProductStatus(final ProductsAdapter listAdapter,final String packageName) {
		// Stops at the first item that involves packageName. In a layout-6 row the left product is
		// checked before the right, so the right one is refreshed only when the left does not
		// match. The right-hand branch also requires the left package name to be non-null.
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			ProductData productData = (ProductData) listAdapter.getItem(i);
			if (productData.strPackageName != null
					&& productData.iLayoutType == 0
					&& productData.strPackageName.equals(packageName)) {
				// The app state is recomputed from the installed package and the version code, and
				// the file state from the download records. Then the adapter is told to redraw.
				productData.iAppStatus = ManagerUtil
						.checkPackageDataState(productData.strPackageName,
								productData.iVersionCode);
				productData.iFileStatus = ManagerUtil
						.checkDownloadDataState(productData.strPackageName);
				listAdapter.notifyDataSetChanged();
				break;
			} else if (productData.strPackageName != null
					&& productData.iLayoutType == 6
					&& productData.strPackageName.equals(packageName)) {
				productData.iAppStatus = ManagerUtil
						.checkPackageDataState(productData.strPackageName,
								productData.iVersionCode);
				productData.iFileStatus = ManagerUtil
						.checkDownloadDataState(productData.strPackageName);
				listAdapter.notifyDataSetChanged();
				return;
			} else if (productData.strPackageName != null
					&& productData.iLayoutType == 6
					&& productData.rightProductData != null
					&& productData.rightProductData.strPackageName != null
					&& productData.rightProductData.strPackageName
							.equals(packageName)) {
				productData.rightProductData.iAppStatus = ManagerUtil
						.checkPackageDataState(
								productData.rightProductData.strPackageName,
								productData.rightProductData.iVersionCode);
				productData.rightProductData.iFileStatus = ManagerUtil
						.checkDownloadDataState(productData.rightProductData.strPackageName);
				listAdapter.notifyDataSetChanged();
				return;
			}
		}
	}
	
	/**
	 * 通知ListView中的所有应用刷新状态信息数据
	 */

	public static void checkProductStatus(final ProductsAdapter listAdapter) {
		// Refreshes only the download state, and only for items already installing (iAppStatus 2)
		// or with a file state of at least 1. It covers both halves of layout-6 rows and notifies
		// the adapter once after the loop.
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			ProductData productData = (ProductData) listAdapter.getItem(i);
			if (productData.iLayoutType == 0) {
				if (productData.iAppStatus == 2
						|| productData.iFileStatus >= 1) {
					productData.iFileStatus = ManagerUtil
							.checkDownloadDataState(productData.strPackageName);
				}
			}
			if (productData.iLayoutType == 6) {
				if (productData.iAppStatus == 2
						|| productData.iFileStatus >= 1) {
					productData.iFileStatus = ManagerUtil
							.checkDownloadDataState(productData.strPackageName);
				}
				if (productData.rightProductData != null
						&& (productData.rightProductData.iAppStatus == 2 || productData.rightProductData.iFileStatus >= 1)) {
					productData.rightProductData.iFileStatus = ManagerUtil
							.checkDownloadDataState(productData.rightProductData.strPackageName);
				}
			}
		}
		listAdapter.notifyDataSetChanged();
	}
	

	/**
	 * 消息存入notification
	 */
	public synchronized static void handleMessage(Context context,
			MsaData msaData) {

		// 如果内容为空，则返回
		if (msaData == null || msaData.strType == null) {
			return;
		}

		// One intent for dialog type 4 serves both paths: POP_ types open it at once, and SYS_
		// types wrap it in a status-bar notification.
		Intent i = new Intent(context, DialogActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("type", 4);
		i.putExtra("icon", msaData.iIcon);
		i.putExtra("title", msaData.strName);
		i.putExtra("content", msaData.strContent);
		i.putExtra("url", msaData.strUrl);

		// 弹出文字消息
		if (msaData.strType.equals("POP_TXT")) {
			context.startActivity(i);
			// 弹出链接消息
		} else if (msaData.strType.equals("POP_LINK")) {
			context.startActivity(i);
			// 弹出下载消息
		} else if (msaData.strType.equals("POP_DOWN")) {
			context.startActivity(i);
			// 系统文字消息
		} else if (msaData.strType.equals("SYS_TXT")) {
			handleNotificationMessage(context,msaData,i);
			// 系统链接消息
		} else if (msaData.strType.equals("SYS_LINK")) {
			handleNotificationMessage(context,msaData,i);
			// 系统下载消息
		} else if (msaData.strType.equals("SYS_DOWN")) {
			handleNotificationMessage(context,msaData,i);
		}
	}
	
	/**
	 * The notification id is strId.hashCode(), so a second message with the same strId replaces
	 * the first one instead of stacking. strId must be non-null. The notification plays the
	 * default sound and clears when tapped.
	 */
	public static void handleNotificationMessage(Context context,
			MsaData msaData,Intent i) {
		Notification notification = new Notification();
		notification.icon = msaData.iIcon;
		notification.tickerText = msaData.strName;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationUtil.sendActivityNotification(context, msaData.strId
				.hashCode(), notification, i, msaData.strName,
				msaData.strContent);
	}

	/**
	 * 处理更新消息内容
	 */

	public static void handleUpdate(final Context context) {
		handleUpdate(context, false);
	}

	/**
	 * Acts on PageData.updateProgress: 0 returns false at once, 1 offers the upgrade, 2 shows
	 * download progress and 3 opens the downloaded file. The result is updateForce, which tells
	 * the caller whether the update is mandatory.
	 */
	public static boolean handleUpdate(final Context context,
			boolean isLoginView) {
		if (PageData.updateProgress == 0) {
			return false;
		} else {
			Intent intent = new Intent(context, DialogActivity.class);
			switch (PageData.updateProgress) {
			case 1:
				// On the login view an optional update is not shown; a forced one still is.
				if (isLoginView && !PageData.updateForce) {
					// Display Nothing
				} else {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("type", 5);
					intent.putExtra("icon", R.drawable.menu_feedback_icon);
					intent.putExtra("title", "升级提醒");
					intent.putExtra("content", PageData.updateInstruction);
					intent.putExtra("url", PageData.updateUrl);
					context.startActivity(intent);
				}
				break;
			case 2:
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("type", 6);
				intent.putExtra("icon", R.drawable.menu_feedback_icon);
				intent.putExtra("title", "下载中");
				intent.putExtra("url", PageData.updateUrl);
				context.startActivity(intent);
				break;
			case 3:
				// Looks up the manager record for this app's own package and opens the file built
				// from its path, name and extension; the file is not checked for existence here.
				ManagerData data = ManagerUtil.setExistsManagerData(context
						.getPackageName(), "999999", PageData.updateUrl);
				ApplicationUtil.openFile(context, new File(data.filePath
						+ data.fileName + data.fileExtName), null);
				break;
			}
			return PageData.updateForce;
		}
	}

	/**
	 * 没有网络处理
	 */

	public static void handleNetworkDialog(final Context context, int type) {
		// The type extra tells DialogActivity which dialog to show; ListOnClick passes 1 for the
		// no-network dialog.
		Intent intent = new Intent(context, DialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	/**
	 * Rebuilds the shared window when none exists, when another type was shown last, or always for
	 * type 2. The exit text depends on the download state at build time, so it is rebuilt every
	 * time. It then toggles: calling twice with type 1 shows the menu and then dismisses the same
	 * instance. The result is always false.
	 */
	public static boolean onPopupWindowOpened(int type,
			final LayoutInflater inflater, final Context context, final View parent,
			final int gravity, final int x, final int y) {

				// 如果对话框实例为空，则设置可见状态为消失，再判断界面是否为可见
				// 如果对话框实例不为空，并且对话框类型值不相等，判断界面是否为可见
				if (mPopupWindow == null || mPopupWindowType != type
						|| type == PopupWindowType_2) {
					switch (type) {
					case PopupWindowType_1:
						mPopupWindow = new PopupWindow(loadMainMenuView(inflater, context,
								parent, gravity, x, y), LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT, true);
						mPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
						break;
					case PopupWindowType_2:
						mPopupWindow = new PopupWindow(loadMainExitView(inflater, context),
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT, true);
						mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
						mPopupWindow.getContentView().findViewById(R.id.dialog_main).setBackgroundDrawable(context.getResources().getDrawable(R.color.adv_mask_bg));
						break;
					case PopupWindowType_3:
						mPopupWindow = new PopupWindow(loadNullUpdateView(inflater, context),
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT, true);
						mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.adv_mask_bg));
						mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
						break;
					default:
						break;
					}
					// An unknown type leaves the previous window in place but still records the
					// new type. With no window at all, the NullPointerException below is caught
					// and logged.
					mPopupWindowType = type;
				}
				// 切换对话框的显示状态
				try {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAtLocation(parent,gravity, x, y);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
	/**
	 * Reuses the generic dialog layout with its title, divider and two-button row hidden, so only
	 * the centered message and the single button remain.
	 */
	private static View loadNullUpdateView(final LayoutInflater inflater, final Context context){
		View v = inflater.inflate(R.layout.dialog, null);

		TextView dialog_title = (TextView) v.findViewById(R.id.dialog_title);
		View dialog_title_layout = v.findViewById(R.id.dialog_title_content);
		
		TextView dialog_line_top = (TextView) v.findViewById(R.id.dialog_line_top);
		TextView dialog_content = (TextView) v
				.findViewById(R.id.dialog_content);
		
		Button dialog_positive = (Button) v.findViewById(R.id.dialog_positive);
		Button dialog_negative = (Button) v.findViewById(R.id.dialog_negative);
		Button dialog_positive_one = (Button) v.findViewById(R.id.dialog_positive_one);
		dialog_title_layout.setVisibility(View.GONE);
		dialog_title.setVisibility(View.GONE);
		dialog_line_top.setVisibility(View.GONE);
		dialog_content.setText(context.getResources().getString(R.string.alert_nullupdate));
		dialog_content.setGravity(Gravity.CENTER_HORIZONTAL);
		
		dialog_negative.setVisibility(View.GONE);
		dialog_positive.setVisibility(View.GONE);
		
		dialog_positive_one.setVisibility(View.VISIBLE);
	
		// Returning true consumes every key while the view has focus, and back on key-down closes
		// the popup. The focus calls below are needed for the listener to receive keys.
		v.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					onPopupWindowClosed();
				}
				return true;
			}
		});

		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		
		dialog_positive_one.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onPopupWindowClosed();
			}
		});
		
		
		return v;
	}
	/**
	 * Built fresh on each exit request, so the message reflects whether a download is running at
	 * that moment. Back and the positive button both close and exit, while the negative button
	 * only closes.
	 */
	private static View loadMainExitView(final LayoutInflater inflater, final Context context) {
				View v = inflater.inflate(R.layout.dialog, null);

				View dialog_title_layout = v.findViewById(R.id.dialog_title_content);
				TextView dialog_title = (TextView) v.findViewById(R.id.dialog_title);

				TextView dialog_line_top = (TextView) v.findViewById(R.id.dialog_line_top);
				TextView dialog_content = (TextView) v.findViewById(R.id.dialog_content);
				Button dialog_positive = (Button) v.findViewById(R.id.dialog_positive);
				Button dialog_negative = (Button) v.findViewById(R.id.dialog_negative);

				dialog_title.setVisibility(View.GONE);
				dialog_title_layout.setVisibility(View.GONE);
				dialog_line_top.setVisibility(View.GONE);
				// Both exit alert strings come from resources and are chosen by
				// ManagerUtil.isDownloading at build time.
				dialog_content.setText((ManagerUtil.isDownloading() ? context.getString(R.string.alert_exit2) : context.getString(R.string.alert_exit)));
				v.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							onPopupWindowClosed();
							exitAppStore(context);
						}
						return true;
					}
				});

				v.setFocusable(true);
				v.setFocusableInTouchMode(true);

				dialog_positive.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						onPopupWindowClosed();
						exitAppStore(context);
					}
				});
				dialog_negative.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						onPopupWindowClosed();
					}
				});

				return v;
			}

			/**
			 * The captured parent, gravity and coordinates are passed on to the nested popups
			 * opened by the update and exit buttons, so those appear in the same place as the
			 * menu.
			 */
			private static View loadMainMenuView(final LayoutInflater inflater, final Context context,
					final View parent, final int gravity, final int x, final int y) {
				View v = inflater.inflate(R.layout.menu, null);

				Button menufeedback = (Button) v.findViewById(R.id.menufeedback);
				Button menusetting = (Button) v.findViewById(R.id.menusetting);
				Button menuupdate = (Button) v.findViewById(R.id.menuupdate);
				Button menurecommend = (Button) v.findViewById(R.id.menurecommend);
				Button menuabout = (Button) v.findViewById(R.id.menuabout);
				Button menuexit = (Button) v.findViewById(R.id.menuexit);

				// Tapping outside the buttons, on the full-screen content view, closes the menu.
				v.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						onPopupWindowClosed();
					}
				});

				v.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Back and menu close the popup on both key-down and key-up, because the
						// action is not checked, and every key is consumed.
						if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
							onPopupWindowClosed();
						}
						return true;
					}
				});

				v.setFocusable(true);
				v.setFocusableInTouchMode(true);

				menufeedback.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						onPopupWindowClosed();

						try {
							Intent intent = new Intent(context,FeedbackActivity.class);
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				menusetting.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						onPopupWindowClosed();

						try {
							Intent intent = new Intent(context,SettingActivity.class);
							intent.putExtra("type", 2);
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// The menu is dismissed first. Because type 3 then differs from the stored type 1,
				// onPopupWindowOpened builds and shows a fresh no-update window instead of
				// toggling the menu.
				menuupdate.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						onPopupWindowClosed();

						System.out.println(PageData.hasUpdate);

						if (!PageData.hasUpdate) {
							onPopupWindowOpened(
									PopupWindowType_3, inflater, context,
									parent, gravity, x, y);
						} else {
							AppStoreUtil.handleUpdate(context);
						}
					}
				});

				menurecommend.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						onPopupWindowClosed();

						shareApp(context, PageData.shareContent, PageData.shareUrl);
					}
				});

				menuabout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						onPopupWindowClosed();

						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(PageData.aboutUrl));
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				menuexit.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						onPopupWindowClosed();

						// Type 2 is always rebuilt, so the exit dialog shows current download
						// state and is then shown in the menu's place.
						onPopupWindowOpened(
								PopupWindowType_2, inflater, context, parent,
								gravity, x, y);
					}
				});

				return v;
			}
			
			/**
			 * Dismisses without discarding the instance, so onPopupWindowOpened can reuse it for
			 * the same type.
			 */
			public static void onPopupWindowClosed() {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
	/**
	 * 退出程序
	 */

	public static boolean exitAppStore(final Context context) {
		// Resetting updateProgress makes later handleUpdate calls return false. The app then
		// cancels the service tasks, asks the main interface to refresh with code 4 and removes
		// notification id 1. The result is always false.
		PageData.updateProgress = 0;
		SellelixService.runTaskCancel();
		PageData.refreshMainInterface(4, null);
		// 取消通知栏
		NotificationUtil.cancelNotification(context, 1);
		return false;
	}

	public static void shareApp(final Context context, String shareContent) {
		// Plain-text share through the system chooser. NEW_TASK is set on the chooser so a
		// non-Activity context can start it.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		intent.setType("text/plain");

		context.startActivity(Intent.createChooser(intent, "分享").setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void shareApp(final Context context, String shareContent,String shareUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The content and URL are joined with no separator, so callers include any spacing in
		// shareContent.
		intent.putExtra(Intent.EXTRA_TEXT, shareContent + shareUrl);
		intent.setType("text/plain");

		context.startActivity(Intent.createChooser(intent, "分享").setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	/**
	 * An existing file is shared as a stream with the MIME type from FileType; otherwise the
	 * PageData share text is sent. No NEW_TASK flag is set, so the context has to be an Activity.
	 * If the MIME lookup returns null, nothing is started.
	 */
	public static void shareApp(final Context context, File file) {
		String type = null;
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (file != null && file.exists()) {
			type = FileType.getMIMEType(file);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} else {
			type = "text/plain";
			String content = PageData.shareContent+PageData.shareUrl;
			intent.putExtra(Intent.EXTRA_TEXT, content);
		}
		if (type != null) {
			intent.setType(type);
			context.startActivity(Intent.createChooser(intent, "分享"));
		}
	}

	//统计标签点击数
	public static void addTabMapClick(String strId){
		// The map is created on first use. The first click on an id stores 1, and later clicks add
		// 1 to the stored count.
		if(PageData.mTabMap==null)
		{
			PageData.mTabMap=new HashMap<String,Integer>();
		}
		if(PageData.mTabMap.get(strId)==null)
		{
			PageData.mTabMap.put(strId, 1);
		}else
		{
			PageData.mTabMap.put(strId, PageData.mTabMap.get(strId)+1);
		}
	}
	
	/**
	 * Records a package only the first time it is seen: a copy of the id, label, name and version
	 * is stored with iOperationType 1. Later calls for the same package name change nothing.
	 */
	public static void addPackageMapClick(ManagerData managerData){
		if(PageData.mPackageMap==null)
		{
			PageData.mPackageMap=new HashMap<String,ManagerData>();
		}
		if(PageData.mPackageMap.get(managerData.strPackageName)==null)
		{
			ManagerData md=new ManagerData();
			md.strManagerId=managerData.strManagerId;
			md.strPackageLabel=managerData.strPackageLabel;
			md.strPackageName=managerData.strPackageName;
			md.iPackageVersionCode=managerData.iPackageVersionCode;
			md.iOperationType=1;
			PageData.mPackageMap.put(managerData.strPackageName, md);
		}
	}
	
	//统计广告点击数
	public static void addAdvMapClick(String strId){
		if(PageData.mAdvMap==null)
		{
			PageData.mAdvMap=new HashMap<String,Integer>();
		}
		// A missing, zero or negative count restarts at 1, so a counter cleared to 0 elsewhere
		// resumes at 1 rather than 0 plus 1 being skipped.
		if(PageData.mAdvMap.get(strId)==null || PageData.mAdvMap.get(strId)<=0)
		{
			PageData.mAdvMap.put(strId, 1);
		}else
		{
			PageData.mAdvMap.put(strId, PageData.mAdvMap.get(strId)+1);
		}
	}

	//定义一个长度为2的数组，第一位表示 点击数 第二位表示下载数
	public static void addWidgetMapDetailClick(String strId){
		// Each value is an int[2] of {clicks, downloads}. A new id starts at {1,0}, and an
		// existing array is incremented in place, e.g. {1,0} becomes {2,0}.
		if(PageData.mWidgetMap==null)
		{
			PageData.mWidgetMap=new HashMap<String,int[]>();
		}
		if(PageData.mWidgetMap.get(strId)==null)
		{
			PageData.mWidgetMap.put(strId, new int[]{1,0});
		}else
		{
			int[] is = PageData.mWidgetMap.get(strId);
			is[0]++;
			PageData.mWidgetMap.put(strId, is);
		}
	}
	//定义一个长度为2的数组，第一位表示 点击数 第二位表示下载数
	public static void addWidgetMapDownloadClick(String strId){
		// Mirror of the detail counter on index 1: a new id starts at {0,1}, and {2,0} becomes
		// {2,1}.
		if(PageData.mWidgetMap==null)
		{
			PageData.mWidgetMap=new HashMap<String,int[]>();
		}
		if(PageData.mWidgetMap.get(strId)==null)
		{
			PageData.mWidgetMap.put(strId, new int[]{0,1});
		}else
		{
			int[] is = PageData.mWidgetMap.get(strId);
			is[1]++;
			PageData.mWidgetMap.put(strId, is);
		}
	}
	
	 /**
     * 保存安装文件信息
     */
    public static void saveInstallFile(Context context,PackageInfo pi,String fileLog,String filePath,String kuaijie){
    	// "tyinstall" keeps only the latest filePath and is overwritten on each call. The log and
    	// the kuaijie value are keyed by package name plus version code, e.g.
    	// "tyinstallcom.example.app3" for version 3. A null PackageInfo stores nothing.
    	if(pi!=null)
    	{
	    	SharedPreferences.Editor dataEditor = context.getSharedPreferences("config2", Context.MODE_PRIVATE).edit();
	    	dataEditor.putString("tyinstall", filePath);
	    	dataEditor.putString("tyinstall"+pi.packageName+String.valueOf(pi.versionCode), fileLog);
	    	dataEditor.putString("kuaijie"+pi.packageName+String.valueOf(pi.versionCode), kuaijie);
	    	dataEditor.commit();
    	}
    }
    
    
    
    /**
     * Single-character key applied by encrypt to every char.
     */
    private static char XORKEY1 = 0x16;
	/**
	 * XOR加密
	 */

	public static String encrypt(String expression) {
		try {
			// simple xor encryption
			char[] chars = expression.toCharArray();
			final char key = XORKEY1;
			for (int i = 0, dataLen = chars.length; i < dataLen; i++) {
				chars[i] ^= key;
			}
			expression = String.valueOf(chars);
		} catch (Exception ex) {
			return null;
		}
		return expression;
	}
	/**
	 * 
	 * 功能描述: 系统提示框，拒绝接受以后不在显示
	 */
	public static void setSystemToast(Context context,boolean istoast){
		// Stores the "do not show again" choice in "config2" under systemtoast_notshow.
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"config2", Context.MODE_PRIVATE);
		SharedPreferences.Editor toast_edit = mSharedPreferences.edit();
		toast_edit.putBoolean("systemtoast_notshow", istoast);
		toast_edit.commit();
	}
	/**
	 * Defaults to false, so the prompt is shown until setSystemToast stores true.
	 */
	public static boolean getSystemToast(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"config2", Context.MODE_PRIVATE);
		return mSharedPreferences.getBoolean("systemtoast_notshow", false);
	}
	
	/**
	 * 处理直接启动
	 */

	public static void startApp(final Context mContext,MessageData msgData) {
		PackageManager packageManager = mContext.getPackageManager();
		if(msgData.param.trim().equals(""))
		{
			String strCompackage=msgData.value;
			if(msgData.value.contains("|"))
			{
				strCompackage=msgData.value.split("\\|")[0];
			}
			// getLaunchIntentForPackage can return null for an unknown package, and then
			// startActivity throws and the catch tries the launcher fallback.
			Intent intent= packageManager.getLaunchIntentForPackage(strCompackage);
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				// 按包名启动失败时，从启动器活动中查找属于该包的活动来启动
				// first get a list of package's MAIN activity
				Intent intentToResolve = new Intent(Intent.ACTION_MAIN,
						null);
				intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
				List<ResolveInfo> ris = packageManager
						.queryIntentActivities(intentToResolve, 0x00000001);
				if (ris == null) {
					System.out.println("222222222222222");
				} else {
					// Starts the first launcher activity whose class name contains the package
					// string, e.g. "com.a.b" matches "com.a.b.Main". With no match nothing is
					// launched.
					for (int i = 0; i < ris.size(); i++) {
						if (ris.get(i).activityInfo.name
								.contains(strCompackage)) {
							Intent intent2 = new Intent();
							intent2
									.setComponent(new ComponentName(
											strCompackage, ris.get(i).activityInfo.name));
							mContext.startActivity(intent2);
							break;
						}
					}
				}
			}
		}else
		{
			try {
				Intent broswerIntent = new Intent("android.intent.action.VIEW");
				Uri _param = Uri.parse(msgData.param);
				broswerIntent.setData(_param);
				// value must contain both parts, as in "com.a.b|com.a.b.Main". A missing class
				// part throws inside the try and only shows the error toast.
				broswerIntent.setClassName(msgData.value.split("\\|")[0],msgData.value.split("\\|")[1]);
				mContext.startActivity(broswerIntent);
			} catch (Exception e) {
				Toast.makeText(mContext, "消息错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
	//判断是否安装
	public static boolean isInstallApp(Context context,String packagename){
		// Returns true only when getPackageInfo finds the package; the not-found exception becomes
		// false.
		boolean ishsnot=false;
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo=null;
			e.printStackTrace();
		}
		if(packageInfo==null){
			System.out.println("没有安装");
			ishsnot=false;
		}else{
			  System.out.print("-------->"+packageInfo.applicationInfo.dataDir.toString()+"====  \n");
			  System.out.print("-------->"+packageInfo.applicationInfo.sourceDir.toString()+"\n");
			System.out.println("已经安装");
			ishsnot=true;
		}
		return ishsnot;
	}
	/**
	 * With _cache set, the payload stored under ConfigData.sp_userinstallapp is resent only if it
	 * is non-empty, and the listener gets null data. Otherwise the XML is built from
	 * appinstallData and the same string goes both to the listener and to the request.
	 */
	public static void Appinstall_Request(Context context,AppinstallData appinstallData,boolean _cache)
	{
		ProtocolTask protocolTask=new ProtocolTask();
		AppinstallListen appinstallListen=null;
		if(_cache)
		{
			if(!(context
					.getSharedPreferences(
							"config2",
							Context.MODE_PRIVATE)
					.getString(
							ConfigData.sp_userinstallapp, "")
					.equals("")))
			{
				appinstallListen=new AppinstallListen(context, null, true);
				protocolTask.setListener(appinstallListen);
				protocolTask.execute(new String[]{"appinstall",
						Request.appinstall(context.getSharedPreferences("config2", Context.MODE_PRIVATE).getString(
								ConfigData.sp_userinstallapp," "))});
			}
		}else
		{
			appinstallListen=new AppinstallListen(context, toAppinstallData(appinstallData), false);
			protocolTask.setListener(appinstallListen);
			protocolTask.execute(new String[]{"appinstall",Request.appinstall(toAppinstallData(appinstallData))});
		}
	}
	/**
	 * Builds a flat <install> element with each field escaped, e.g. phone "1<2" gives
	 * "<phone>1&lt;2</phone>". A null field is written as the text "null" by escapeXml.
	 */
	private static String toAppinstallData(AppinstallData appinstallData)
	{
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("<install>");
		xmlBuffer.append("<phone>").append(escapeXml(appinstallData.phone)).append("</phone>");
		xmlBuffer.append("<actfrom>").append(escapeXml(appinstallData.actfrom)).append("</actfrom>");
		xmlBuffer.append("<appid>").append(escapeXml(appinstallData.appid)).append("</appid>");
		xmlBuffer.append("<pkgname>").append(escapeXml(appinstallData.pkgname)).append("</pkgname>");
		xmlBuffer.append("<statisticparam>").append(escapeXml(appinstallData.statisticparam)).append("</statisticparam>");
		xmlBuffer.append("</install>");
		return xmlBuffer.toString();
	}
	// 转义XML特殊字符
	private static String escapeXml(Object value)
	{
		// The ampersand is replaced first. Otherwise the "&" inside the entities added later would
		// be escaped again, and "<" would come out as "&amp;lt;".
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
