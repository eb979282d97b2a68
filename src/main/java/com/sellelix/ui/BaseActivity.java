/*
 * Provides the shared Activity base for the app's screens. onCreate registers the instance in
 * static fields (baseactivity, Responce_Parse.content), opens a DBAdapter and sets IFAPPRUN. The
 * rest of the class offers install, uninstall, open and delete helpers for downloaded files, the
 * options menu, numbered dialogs and a warning-dialog factory. GoExit, Goto_WidLoop and
 * Goto_WidLoop2 take a ProcessThread, send a request through it, parse the reply into static
 * AtomData and PageData_homeData fields, then start SellelixService with a task number. Because
 * most state is static, static paths act on whichever instance last ran onCreate.
 */
package com.sellelix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelix.AppManager;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.DownListData;
import com.sellelix.Data.ListFireData;
import com.sellelix.Data.PageData_homeData;
import com.sellelix.Data.SettingData;
import com.sellelix.Data.UpDate;
import com.sellelix.Parser.Request_xml;
import com.sellelix.Parser.Responce_Parse;
import com.sellelix.ProcessThread;
import com.sellelix.R;
import com.sellelix.Widget;
import com.sellelix.common.AppsUtil;
import com.sellelix.common.Utility;
import com.sellelix.common.Utility_DownLoad;
import com.sellelix.db.DBAdapter;
import com.sellelix.interfaces.DialogListener;
import com.sellelix.interfaces.IDataChange;
import com.sellelix.Service.SellelixService;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.Vector;

/**
 * The DialogListener and IDataChange callbacks are empty here, so a subclass overrides only the
 * ones it needs to react to createWarningDialog buttons or data messages.
 */
public abstract class BaseActivity extends Activity implements DialogListener, IDataChange {

	/**
	 * Filled from the default display by SetAtom; both stay 0 until SetAtom runs.
	 */
	public int iScreenWitch;
	public int iScreenHight;

	public static Activity CurrentActivity;

	public static ProcessThread threadText;
	public ProcessThread threadDown;
	public ProcessThread threadImage;
	/**
	 * Holds the record last passed to Install or unloading(DownListData).
	 */
	private static DownListData downlist;

	public static DownListData dldstatic;
	/**
	 * Static, so each onCreate replaces the adapter that every instance and every static path in
	 * this class uses.
	 */
	public static DBAdapter db;
	public final boolean isAssets = false;

	public static boolean gotoAccount = false;

	public static boolean REFRESHCOMMENTUI = false;
	public static boolean REFRESHRSDETAILUI = false;
	/**
	 * Set true in onCreate and false in GoExit; AllfinishExit ends the process only while it is
	 * false.
	 */
	public static boolean IFAPPRUN = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first; the statics are then pointed at this instance, so the
		// most recently created screen becomes the context for parsing, toasts and services.
		super.onCreate(savedInstanceState);
		IFAPPRUN = true;
		Responce_Parse.content = this;
		baseactivity = this;
		
		db = new DBAdapter(this);
		db.open();
		// options is static, so the decode buffer is allocated once per process and then shared by
		// every instance.
		if (options == null) {
			options = new BitmapFactory.Options();
			options.inTempStorage = new byte[16 * 1024];
		}
	}

	/**
	 * Maps TelephonyManager network type codes 1 to 7 to their names. Code 0 and any other value,
	 * for example 13, return a single space, the same placeholder SetAtom uses for missing values.
	 */
	public String GetNet(int netType) {
		String netName = "";
		switch (netType) {
		case 0:
			netName = " ";
			break;
		case 1:
			netName = "GPRS";
			break;
		case 2:
			netName = "EDGE";
			break;
		case 3:
			netName = "UMTS";
			break;
		case 4:
			netName = "CDMA";
			break;
		case 5:
			netName = "EVDO_0";
			break;
		case 6:
			netName = "EVDO_A";
			break;
		case 7:
			netName = "1xRTT";
			break;
		default:
			netName = " ";
		}
		return netName;
	}
	
	/**
	 * Null-safe; cancels the thread with the argument true.
	 */
	public void CancelNet(ProcessThread thread) {
		if(thread!=null)
			thread.Cancel(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int iL = this.getResources().getConfiguration().orientation;
		}
	}

	/**
	 * GoExit sets this true just before testing it.
	 */
	public boolean isExit;

	/**
	 * Returns at once if the thread is dead. Otherwise it cancels notification 1008 and any
	 * downloads and resets the home-page first flag. When the home tab list exists, it saves the
	 * download list and sends the logout request through the thread; the returned stream is not
	 * read. It then clears the list data and hands over to AllfinishExit.
	 */
	public void GoExit(ProcessThread thread) {
		if(thread.isDeath())
			return ;
		isExit = true;
		// Must be cleared before AllfinishExit, which tests !IFAPPRUN before it ends the process.
		IFAPPRUN = false;

		Utility.cancelNotify(this, 1008);
		Utility_DownLoad.canelDownload();
		PageData_homeData.isfirst = 0;
		if (HomePageActivity.HomePage.ftabList != null) {
			Utility_DownLoad.saveDownloadList();
			thread.GotoNetGetConn(Request_xml.GetString_Logout(
					HomePageActivity.HomePage.ftabList, AppManager.records_appManagerOperate,
					AppManager.mAdvMap, AppManager.mWidgetMap), this);
		}
		ListFireData lfd = new ListFireData();
		lfd.RemoveListData();

		if (isExit)
			AllfinishExit();
	}

	/**
	 * Does nothing while the home page is alive and not finishing. Otherwise, if the self-download
	 * state is -1 and the app is not marked running, it closes all database handles, starts
	 * service task 10 with the widget state and ends the process with System.exit(0). If either
	 * condition fails, it reopens the database instead.
	 */
	public void AllfinishExit() {

			if(HomePageActivity.HomePage == null || HomePageActivity.HomePage.isFinishing())
			{
				if (Utility.getStateDownLoadSelf(this) == -1 && !IFAPPRUN) {
					
					db.closeAll();
					Intent intent = new Intent(baseactivity, SellelixService.class);
					intent.putExtra("StartServiceTask", 10);
					intent.putExtra("widgetstate", Widget.isWidgetEnabled);
					
					startService(intent);
					System.exit(0);
				} else{
					db.open();
				}
			}
	}

	/**
	 * Locks the screen to portrait and requests window feature 1 (Window.FEATURE_NO_TITLE). Window
	 * features must be requested before setContentView.
	 */
	public void set2HorizontalScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(1);


	}

	public void CancelDownloadFile(ProcessThread thread) {
		if(thread!=null)
			thread.Cancel(true);
	}


	/**
	 * Request codes passed to startActivityForResult; onActivityResult below ignores them.
	 */
	private static final int INSTALL = 1;
	private static final int UNINSTALL = 2;

	/**
	 * The path is plain concatenation, so filePath must end with a separator: "/sdcard/x/" + "app"
	 * + ".apk". If the archive cannot be parsed, rname and rpack keep their old values.
	 */
	public void getUninatllApkInfo(DownListData downlist) {
		PackageManager pm = getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(downlist.filePath
				+ downlist.fileName + downlist.fileExtensionName,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			downlist.rname = pm.getApplicationLabel(appInfo).toString();
			downlist.rpack = appInfo.packageName;
		}
	}

	/**
	 * getLaunchIntentForPackage gives no intent when the package is missing or has nothing to
	 * launch. Any exception from startActivity falls back to the cantopen toast.
	 */
	public void OpenApk(DownListData downlist) {
		PackageManager pm = getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(downlist.rpack);
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, R.string.cantopen, Toast.LENGTH_SHORT).show();
		}
	}

	public void OpenApk(String packageName) {
		PackageManager pm = getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, R.string.cantopen, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true once the installer view has been started for an existing file. The result does
	 * not say whether the installation succeeded.
	 */
	public boolean Install(DownListData data) {
		downlist = data;
		boolean result = false;
		// Unlike FileDelete, this path is built by string concatenation and adds no separator.
		File file = new File(downlist.filePath + downlist.fileName + downlist.fileExtensionName);
		if (file.exists()) {
			result = true;
			Uri path = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, Utility.getMIMEType(downlist.fileExtensionName));
			startActivityForResult(intent, INSTALL);
		} else {
			Toast.makeText(this, R.string.filenotfind, Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * ACTION_DELETE with a package: URI asks the system to uninstall that package; the UNINSTALL
	 * result is ignored.
	 */
	public void unloading(DownListData data) {
		downlist = data;
		Uri packageURI = Uri.parse("package:" + downlist.rpack);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivityForResult(uninstallIntent, UNINSTALL);
	}

	public void unloading(String packageName) {
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivityForResult(uninstallIntent, UNINSTALL);
	}

	/**
	 * Opens any downloaded file in a viewer chosen by its MIME type. It does nothing if the file
	 * is missing, and shows a toast when no app can handle the type.
	 */
	public void NoApk(DownListData downlist) {
		File file = new File(downlist.filePath + downlist.fileName + downlist.fileExtensionName);
		if (file.exists()) {
			Uri path = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, Utility.getMIMEType(downlist.fileExtensionName));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "No Application Available to View", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * File(parent, child) inserts the separator itself. The finished file is tried first, and the
	 * ".temp" partial file only when the finished one is absent, so at most one file is removed.
	 * Returns false when neither file exists or the delete fails.
	 */
	public boolean FileDelete(DownListData data) {
		boolean isok = false;
		File file = new File(data.filePath, data.fileName + data.fileExtensionName);
		if (file.exists()) {
			isok = file.delete();
		} else {
			File fileTemp = new File(data.filePath, data.fileName + ".temp");
			if (fileTemp.exists()) {
				isok = fileTemp.delete();
			} else {
				isok = false;
			}
		}
		return isok;
	}

	/**
	 * Left empty, so install and uninstall results are dropped unless a subclass overrides this.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	// Maps the download record's file state to the button state shown for it
	public int refreshButtonState(String id) {
		// Stays 0 for any FileState other than 5, 6 or 7 and when an exception is caught, for
		// example a null fileExtensionName. No record gives 1. The extension is lowercased, so a
		// FileState of 6 with ".APK" gives 3, while ".zip" gives 4.
		int state = 0;
		try {
			DownListData dld = Utility_DownLoad.getDownData(id);
			if (dld == null) {
				state = 1;
			} else if (dld.FileState == 5) {
				if (dld.fileExtensionName.toLowerCase().equals(".apk")) {
					state = 2;
				} else {
					state = 4;
				}
			} else if (dld.FileState == 6) {
				if (dld.fileExtensionName.toLowerCase().equals(".apk")) {
					state = 3;
				} else {
					state = 4;
				}
			} else if (dld.FileState == 7) {
				if (dld.fileExtensionName.toLowerCase().equals(".apk")) {
					state = 3;
				} else {
					state = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * mDialog holds the exit confirmation. While quitDialog is true, the next Back press only
	 * clears that flag.
	 */
	Dialog mDialog = null;
	boolean quitDialog = false;

	/**
	 * Back pressed while the exit dialog shows has the same effect as confirming. The key-down
	 * event dismisses the dialog, so the matching key-up finds it hidden and does nothing.
	 * Returning true for every key keeps the dialog from handling any key itself.
	 */
	public DialogInterface.OnKeyListener onKeyBack = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mDialog != null && mDialog.isShowing()) {
					if (quitDialog) {
						quitDialog = false;
					} else {
						mDialog.dismiss();
						Intent intent = new Intent(HomePageActivity.HomePage, SellelixService.class);
						intent.putExtra("StartServiceTask", 1);
						startService(intent);
						HomePageActivity.HomePage.finish();
					}
				}
			}

			return true;
		}
	};

	/**
	 * Item ids 0 to 5 are the case labels in onOptionsItemSelected; the two must stay in step.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, this.getString(R.string.menufeedback)).setIcon(R.drawable.menufeedback);
		menu.add(0, 1, 0, this.getString(R.string.menusetting)).setIcon(R.drawable.menusetting);
		menu.add(0, 2, 0, this.getString(R.string.menuhelp)).setIcon(R.drawable.menuhelp);
		menu.add(0, 3, 0, this.getString(R.string.menurecommend)).setIcon(R.drawable.menurecommend);
		menu.add(0, 4, 0, this.getString(R.string.menuabout)).setIcon(R.drawable.menuabout);
		menu.add(0, 5, 0, this.getString(R.string.menuexit)).setIcon(R.drawable.menuexit);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Id 5 builds the exit confirmation with onKeyBack attached. Ids 0 and 1 open the feedback and
	 * settings screens, and 3 shares. Ids 2 and 4 open the help and about URLs, and any failure
	 * there, such as a null URL or no browser, is only logged.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 5:
			mDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.alert_dialog_two_buttons_title)
					.setMessage(R.string.alert_dialog_two_buttons_body)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(BaseActivity.this, SellelixService.class);
							intent.putExtra("StartServiceTask", 1);
							startService(intent);
							HomePageActivity.HomePage.finish();
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							dialog.dismiss();
						}
					}).setOnKeyListener(onKeyBack).show();
			break;
		case 0:
			Intent intent = new Intent();
			intent.setClass(this, MenuFeedbackActivity.class);
			startActivity(intent);
			break;
		case 1:
			Intent intent1 = new Intent();
			intent1.setClass(this, SettingActivity.class);
			startActivity(intent1);
			break;
		case 2:
			try {
				Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(PageData_homeData.help));
				startActivity(intent2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			Utility.share(this,null);
			break;
		case 4:
			try {
				Intent intent4 = new Intent(Intent.ACTION_VIEW, Uri.parse(PageData_homeData.about));
				startActivity(intent4);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// super is called even after an item has been handled, and its result is what is returned.
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Built with the no-argument Handler constructor, it handles messages on the looper of the
	 * thread that created the activity. Type 0 toasts AtomData.board_content, or the generic error
	 * when that is empty. Any other type goes to showDialog, and onCreateDialog returns null for
	 * ids outside 0 to 3.
	 */
	public Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (AtomData.board_content == null || AtomData.board_content.equals("")) {
					Toast.makeText(baseactivity, R.string.error_message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(baseactivity, AtomData.board_content, Toast.LENGTH_LONG).show();
				}
			} else {
				Log.d("SellelixAppStore", "[" + this.getClass().getSimpleName() + "]11111111111=====msg.what" + msg.what);
				showDialog(msg.what);
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * The last instance whose onCreate ran; static helpers and dialog callbacks use it as their
	 * Context.
	 */
	public static BaseActivity baseactivity;

	/**
	 * Can be called from a worker thread because the UI work happens in errorHandler. The Message
	 * built first is replaced by one from the handler's pool.
	 */
	public void ServiceError(int type) {
		Message message = new Message();
		Bundle b = new Bundle();
		message = errorHandler.obtainMessage();
		b.putString("DataChanged", "true");
		message.what = type;
		message.setData(b);
		errorHandler.sendMessage(message);
		b.clear();
	}

	/**
	 * Fills Utility_DownLoad.installApps on first use, which needs baseactivity to be set. It then
	 * searches linearly for a matching rpack; a null name gives false.
	 */
	public static boolean isInstall(String packageName) {
		if (Utility_DownLoad.installApps == null)
			Utility_DownLoad.installApps = AppManager.getInstalledAppList(baseactivity);
		if (packageName != null) {
			for (int i = 0; i < Utility_DownLoad.installApps.size(); i++) {
				if (Utility_DownLoad.installApps.get(i).rpack.equals(packageName)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Removing the managed dialog means a later showDialog with the same id runs onCreateDialog
	 * again, so the text is read afresh from AtomData instead of reused.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		removeDialog(id);
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Case 0 calls show() inside the builder chain, while cases 1 to 3 only create(). In case 1,
	 * OK clears AtomData.board_link; in case 2, OK starts text thread 9 on baseactivity.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(AtomData.board_content).show();
			break;
		case 1:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_two_buttons_title)
					.setMessage(AtomData.board_content)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							AtomData.board_link = null;
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_two_buttons_title)
					.setMessage(AtomData.board_content)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Utility.CreateTextThread(baseactivity, 9);
						}
					}).create();
			break;
		case 3:
			// Install prefers a local package from getNewAppStore and falls back to opening
			// UpDate.url. The MIME type always comes from UpDate.url, not from the local file's
			// name. Every button then calls onKeyDown with a null event, so an overriding
			// onKeyDown must accept null.
			upDate_Dialog = new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(UpDate.instruction)
					.setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							File file = getNewAppStore();
							if (file != null) {
								Uri path = Uri.fromFile(file);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(path, Utility.getMIMEType(UpDate.url));
								startActivity(intent);
								onKeyDown(KeyEvent.KEYCODE_BACK, null);
							} else {
								Uri uri = Uri.parse(UpDate.url);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
								onKeyDown(KeyEvent.KEYCODE_BACK, null);
							}
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							onKeyDown(KeyEvent.KEYCODE_BACK, null);
						}
					}).create();
			dialog = upDate_Dialog;
			break;
		}
		return dialog;
	}

	/**
	 * Keeps the update dialog most recently built by case 3.
	 */
	public AlertDialog upDate_Dialog;

	/**
	 * Only the direct children of the four directories are scanned, in the listed order. The
	 * filter collects every name containing "sellelix", ignoring case, into list, and the return
	 * value of listFiles is unused. The first file accepted wins.
	 */
	public File getNewAppStore() {
		// final because the anonymous FileFilter adds matches to it.
		final Vector<File> list = new Vector<File>();
		Vector<File> files = new Vector<File>();
		File file = new File("sdcard/sellelix/Application");
		files.add(file);
		File file1 = new File("sdcard");
		files.add(file1);
		File file2 = new File("sdcard/UCdownload");
		files.add(file2);
		File file3 = new File("sdcard/download");
		files.add(file3);

		for (File f : files) {
			if (f.exists() && f.isDirectory()) {
				f.listFiles(new FileFilter() {
					public boolean accept(File pathname) {
						boolean flag = false;
						if (pathname.getName().toLowerCase().indexOf("sellelix") != -1) {
							list.add(pathname);
							flag = true;
						} else {
							flag = false;
						}
						return flag;
					}
				});
			}
		}
		// The installed package's versionCode is the floor, and equal counts: with 12 installed, a
		// candidate at 12 is returned and one at 11 is skipped. An archive that cannot be parsed
		// gives null info, and the exception from reading it moves on to the next candidate.
		if (list.size() != 0) {
			int versionCodeInt = 0;
			try {
				PackageInfo myInfo = getPackageManager().getPackageInfo(getPackageName(),
						PackageManager.GET_SIGNATURES);
				String versionCode = myInfo.versionName;
				versionCodeInt = myInfo.versionCode;
				for (File f : list) {
					try {
						PackageInfo info = getPackageManager().getPackageArchiveInfo(f.getAbsolutePath(),
								PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
						if (info.versionCode >= versionCodeInt
								&& getPackageName().equals(info.packageName)
								&& hasSameSignatures(myInfo.signatures, info.signatures)) {
							return f;
						}
					} catch (Exception e) {
						continue;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {

			}

		}
		return null;
	}

	/**
	 * Both arrays must be non-null and the same non-zero length, and each archive signature must
	 * equal one installed signature. Installed [A] with archive [A] gives true; archive [A, B]
	 * fails the length check.
	 */
	private static boolean hasSameSignatures(Signature[] installed, Signature[] archive) {
		if (installed == null || archive == null || installed.length == 0
				|| installed.length != archive.length) {
			return false;
		}
		for (Signature s : archive) {
			boolean found = false;
			for (Signature own : installed) {
				if (own.equals(s)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The DBAdapter opened in onCreate is not closed here; AllfinishExit is the only place in this
	 * class that calls closeAll.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWarningDialogOK(int id) {
	}

	@Override
	public void onWarningDialogCancel(int id) {
	}

	@Override
	public void onWarningDialogMiddle(int id) {
	}

	/**
	 * Uses -1 for the icon, which selects the system alert icon, and adds no middle button.
	 */
	public static Dialog createWarningDialog(final Context context, int id, String warning,
										  String okButtonName, String cancelButtonName, final DialogListener listener) {
		return createWarningDialog(context, id, warning, -1, okButtonName, cancelButtonName, null, listener);
	}

	/**
	 * Each button is added only when its label is non-empty. A button click and a cancel (Back or
	 * touching outside) both remove the managed dialog with this id when the context is an
	 * Activity, then notify the listener. A cancel is reported as onWarningDialogCancel, the same
	 * as the negative button.
	 */
	public static Dialog createWarningDialog(final Context context, final int id, String warning,
										  int iconId, String okButtonName, String cancelButtonName, String middleButtonName,
										  final DialogListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_warning_info, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
		if (iconId == -1) {
			iv.setImageResource(android.R.drawable.ic_dialog_alert);
		} else {
			iv.setImageResource(iconId);
		}
		TextView tv = (TextView) view.findViewById(R.id.tv_message);
		tv.setText(warning);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		if (!TextUtils.isEmpty(okButtonName)) {
			builder.setPositiveButton(okButtonName, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (context instanceof Activity) {
						((Activity) context).removeDialog(id);
					}
					if (listener != null) {
						listener.onWarningDialogOK(id);
					}
				}
			});
		}
		if (!TextUtils.isEmpty(cancelButtonName)) {
			builder.setNegativeButton(cancelButtonName, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (context instanceof Activity) {
						((Activity) context).removeDialog(id);
					}
					if (listener != null) {
						listener.onWarningDialogCancel(id);
					}
				}
			});
		}
		if (middleButtonName != null && !TextUtils.isEmpty(middleButtonName)) {
			builder.setNeutralButton(middleButtonName, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (context instanceof Activity) {
						((Activity) context).removeDialog(id);
					}
					if (listener != null) {
						listener.onWarningDialogMiddle(id);
					}
				}
			});
		}
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				if (context instanceof Activity) {
					((Activity) context).removeDialog(id);
				}
				if (listener != null) {
					listener.onWarningDialogCancel(id);
				}
			}
		});
		return builder.create();
	}

	@Override
	public void receiveMessage(Message msg) {
	}

	/**
	 * Returns at once if the thread is dead. It reads table 2 from the database, restores m_mds
	 * and isOpenWidget from the "setting" preferences (defaults "" and "N"), sends the request and
	 * parses the reply. On state "1" it stores the new m_mds, rebuilds the update flags and widget
	 * rows, and updates the notification and tab image. Service task 9 is started in every case
	 * after the thread check, even when no stream comes back.
	 */
	public void Goto_WidLoop(ProcessThread thread) {
		if(thread.isDeath())
			return ;
		db.open();

		InputStream in;
		DownListData list[] = db.getAll(2);
		SharedPreferences sharedata = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		AppManager.m_mds = sharedata.getString("widloop_mds", "");
		AppManager.isOpenWidget = sharedata.getString("isOpenWidget", "N");

		in = thread.GotoNetGetConn(
				Request_xml.GetString_WidLoop(AppsUtil.getAllAppsString(list)),
				this);
		if (in != null) {
			Responce_Parse.Parse_WidLoop(in);
			if (AtomData.state.equals("1")) {
				SharedPreferences.Editor dataEditor = getSharedPreferences(
						"setting", Context.MODE_PRIVATE)
						.edit();
				dataEditor.putString("widloop_mds", AppManager.m_mds);
				dataEditor.commit();
				db.removeAll(1);

				if (PageData_homeData.loopUpdate != null) {
					int len = 0;
					// Every isHaveUpdate flag is cleared and written back first, so the count
					// below covers only what the latest loopUpdate still reports.
					list = db.getAll(2);
					for (DownListData data : list) {
						if (data.isHaveUpdate) {
							data.isHaveUpdate = false;
							db.set(data.rpack, 2, data);
						}
					}

					for (DownListData data : PageData_homeData.loopUpdate)
						if (Utility_DownLoad.isHaveUpdate(data, list, db))
							len++;
					// The shared list is replaced under its own lock, so code that synchronizes on
					// the same list never sees it half-filled.
					synchronized (Utility_DownLoad.installApps) {
						Utility_DownLoad.installApps.clear();
						for (DownListData data : list) {
							Utility_DownLoad.installApps.add(data);
						}
					}
					if (Utility_DownLoad.updateAdapter != null) {
						// Posting through errorHandler makes the adapter refresh run on the
						// handler's looper, whatever thread runs this method.
						baseactivity.errorHandler.post(new Runnable() {
							@Override
							public void run() {
								Utility_DownLoad.updateAdapter.notifyDataSetChanged();
							}
						});
					}
					// The notification is shown only when the "update" preference is true, and it
					// defaults to true; its text embeds len. The tab image is set to true when len
					// is above 0 and to false otherwise.
					if (len > 0) {
						SettingData.update = getSharedPreferences("setting",
								Context.MODE_PRIVATE).getBoolean(
								"update", true);

						if (SettingData.update) {
							Utility.setNotiType(this,
									"\u5347\u7ea7\u63d0\u9192",
									R.drawable.status_updata,
									"\u5f00\u5947\u5546\u5e97 \u68c0\u6d4b\u5230" + len
											+ "\u4e2a\u8f6f\u4ef6\u53ef\u5347\u7ea7\u3002");
						}
						try {
							if (PageData_homeData.isGetInstance && HomePageActivity.HomePage != null) {
								HomePageActivity.HomePage.setTab1Image(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							if (PageData_homeData.isGetInstance && HomePageActivity.HomePage != null) {
								HomePageActivity.HomePage.setTab1Image(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Table 10 is emptied on every successful reply and refilled only when loopWidget
				// is present.
				db.removeAll(10);

				if (PageData_homeData.loopWidget != null) {
					for (int i = 0; i < PageData_homeData.loopWidget.length; i++) {
					}
					db.addAll(10, PageData_homeData.loopWidget);
				}
			} else if (AtomData.state.equals("0")) {
			} else if (AtomData.state.equals("-1")) {
			}
		}
		Intent intent = new Intent(baseactivity, SellelixService.class);
		intent.putExtra("StartServiceTask", 9);
		startService(intent);
	}

	/**
	 * Follows Goto_WidLoop but skips update handling and stores m_mds only when it is non-blank.
	 * Because of isggg, the first successful call empties table 10 and leaves it empty, and each
	 * later call refills it from loopWidget.
	 */
	public void Goto_WidLoop2(ProcessThread thread) {
		if(thread.isDeath())
			return ;
		db.open();

		InputStream in;
		DownListData list[] = db.getAll(2);
		SharedPreferences sharedata = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		AppManager.m_mds = sharedata.getString("widloop_mds", "");
		AppManager.isOpenWidget = sharedata.getString("isOpenWidget", "N");

		in = thread.GotoNetGetConn(
				Request_xml.GetString_WidLoop(AppsUtil.getAllAppsString(list)),
				this);
		if (in != null) {
			Responce_Parse.Parse_WidLoop(in);
			if (AtomData.state.equals("1")) {

				if (AppManager.m_mds != null
						&& !AppManager.m_mds.trim().equals("")) {
					SharedPreferences.Editor dataEditor = getSharedPreferences(
							"setting", Context.MODE_PRIVATE).edit();
					dataEditor.putString("widloop_mds", AppManager.m_mds);
					dataEditor.commit();

				}

				db.removeAll(10);
				if (!isggg) {
					isggg = true;
				} else {
					if (PageData_homeData.loopWidget != null) {
						for (int i = 0; i < PageData_homeData.loopWidget.length; i++) {
						}
						db.addAll(10, PageData_homeData.loopWidget);
					}
				}
			} else if (AtomData.state.equals("0")) {
			} else if (AtomData.state.equals("-1")) {
			}
		}
		Intent intent = new Intent(baseactivity, SellelixService.class);
		intent.putExtra("StartServiceTask", 9);
		startService(intent);
	}

	/**
	 * Static, so it keeps its value for the life of the process across all instances.
	 */
	public static boolean isggg = false;

	/**
	 * Writes the screen size as width*height, for example "480*800", along with the OS release,
	 * model and telephony values into AtomData. A missing value becomes a single space. The
	 * telephony getters need phone-state permission, and they are called outside the try block.
	 */
	public void SetAtom() {
		iScreenWitch = getWindowManager().getDefaultDisplay().getWidth();
		iScreenHight = getWindowManager().getDefaultDisplay().getHeight();
		AtomData.screen = String.valueOf(iScreenWitch) + "*"+ String.valueOf(iScreenHight);
		AtomData.sysvs = Build.VERSION.RELEASE;
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = telephonyManager.getDeviceId();
		if (IMEI == null || IMEI.equals("")) {
			AtomData.imei = " ";
		} else {
			AtomData.imei = IMEI;
		}
		String IMSI = telephonyManager.getSubscriberId();
		if (IMSI == null || IMSI.equals("")) {
			AtomData.imsi = " ";
		} else {
			AtomData.imsi = IMSI;
		}
		String linenumber = telephonyManager.getLine1Number();
		if (linenumber == null || linenumber.equals("")) {
			AtomData.phone = " ";
		} else {
			AtomData.phone = linenumber;
		}
		String model = Build.MODEL;
		if (model == null) {
			AtomData.ua = " ";
		} else {
			AtomData.ua = model;
		}
		String promote = this.getString(R.string.promote);
		if (promote == null)
		{
			AtomData.promote = " ";
		} else {
			AtomData.promote = promote;
		}
		AtomData.nets = GetNet(telephonyManager.getNetworkType());
		if (telephonyManager.getNetworkOperatorName() == null
				|| telephonyManager.getNetworkOperatorName().equals("")) {
			AtomData.serid = " ";
		} else {
			AtomData.serid = telephonyManager.getNetworkOperatorName();
		}
		// The cast fails on non-GSM cell locations, and the exception is caught. A null location
		// returns early, so cellid, lacode, mcode and ncode keep their earlier values. Operator
		// "23401" gives mcode "234" and ncode "1", because Integer.valueOf drops the leading zero.
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
			if (gcl == null)
				return;
			if (gcl.getCid() == -1) {
				AtomData.cellid = " ";
			} else {
				AtomData.cellid = String.valueOf(gcl.getCid());
			}
			if (gcl.getLac() == -1) {
				AtomData.lacode = " ";
			} else {
				AtomData.lacode = String.valueOf(gcl.getLac());
			}
			if (tm.getNetworkOperator() == null
					|| tm.getNetworkOperator().equals("")) {
				AtomData.mcode = " ";
				AtomData.ncode = " ";
			} else {
				AtomData.mcode = String.valueOf(Integer.valueOf(tm
						.getNetworkOperator().substring(0, 3)));
				AtomData.ncode = String.valueOf(Integer.valueOf(tm
						.getNetworkOperator().substring(3, 5)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Created once in onCreate with a 16 KB temp buffer, then shared by all instances.
	 */
	static BitmapFactory.Options options;

}
