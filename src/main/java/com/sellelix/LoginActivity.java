/*
 * Shows a splash screen with a progress bar and rotating tips while a login request runs, then
 * opens the main tab screen. init prepares preferences, a launcher shortcut and a background loop,
 * and onResume either shows a notice dialog or sends the login request. The login listener
 * refreshes cached tab data and raises the target progress i, which the loop in run compares
 * against the bar, posting messages to han so the UI thread advances it and, at 100, starts the
 * next screen. Helpers also search storage for a preinstall folder and open each APK found there
 * in the system installer.
 */
package com.sellelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.ConfigData;
import com.sellelix.Data.PageData;
import com.sellelix.Data.PageData_homeData;
import com.sellelix.Data.TabData;
import com.sellelix.DataBase.DataBaseHelper;
import com.sellelix.Interface.MainInterface;
import com.sellelix.Parser.Request_xml;
import com.sellelix.Parser.Responce_Parse;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Task.ProtocolTask;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

public class LoginActivity extends Activity implements MainInterface, Runnable {

	/**
	 * When true, sendLoginProtocol skips the login request and closes the activity unless
	 * mAlerDialog is showing.
	 */
	boolean isRunInstall = false;
	boolean isSystemToastClosed = false;
	boolean isinit = false;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_TOAST = 0;
	private CheckBox mSystemToastCheckbox;
	private ProtocolTask task;
	Timer timer;
	// The other version's login thread (ProcessThread type 1) runs Goto_Login on this activity.
	public static LoginActivity loginactivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginactivity = this;
		this.setContentView(R.layout.login);
		PageData.addMainInterface(this);
		// Must be set before init starts the background thread, or run would exit its loop at
		// once.
		isRun = true;
		init();
	}

	@Override
	protected void onDestroy() {
		isRun = false;
		PageData.removeMainInterface(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The notice is shown only if the user has not turned it off through the dialog checkbox
		// and AtomData.showToast also asks for it; otherwise login starts straight away.
		boolean showToast = AppStoreUtil.getSystemToast(this) ? false : true;
		if (showToast && AtomData.showToast) {
			showDialog(DIALOG_TOAST);
		} else
			sendLoginProtocol();
		super.onResume();
	}

	private void sendLoginProtocol() {
		// Login runs asynchronously; taskListener receives the response stream or the error
		// callbacks.
		if(!isRunInstall){
			task = new ProtocolTask();
			task.setListener(taskListener);
			task.execute("login", Request.Login());
		}else{
			if (mAlerDialog != null && mAlerDialog.isShowing()){
			}else {
				finish();
			}
		}
	}

	@Override
	public void init() {
		// Order matters: preferences and atom data are loaded before the views and DB helper are
		// set up, and the progress thread is started last.
		PageData.updateProgress=0;
		AppStoreUtil.loadUpdatePreferences(this);
		checkSdCard();
		checkShortcut();
		AppStoreUtil.initAtom(this);
		textview = (TextView) this.findViewById(R.id.login_well);
		textview.setVisibility(View.INVISIBLE);
		progress = (ProgressBar) this.findViewById(R.id.progressBarHorizontal);
		dh = DataBaseHelper.getInstance(this);
		new Thread(this).start();
		// First target for the bar: the loop fills it in steps of 5 up to 30, then waits for the
		// login result to raise it.
		i = 30;
	}

	@Override
	public void refresh(int action, String packageName) {
		switch (action) {
		case 4:
			finish();

			break;

		default:
			break;
		}
	}

	private ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener() {

		public void onPostExecute(InputStream is) {
			// Bar may now fill to 70 while the response is parsed and cached data is updated.
			i = 70;
			ArrayList<TabData> list = Parse.Login(is);
			// Cached tab data is rebuilt only when AtomData.state reads "1" and ConfigData.mds is
			// not blank.
			if (AtomData.state.equals("1")) {
				AppStoreUtil.saveAtomPreferences(getApplicationContext());
				if (!ConfigData.mds.trim().equals("")) {
					StringBuffer sb = new StringBuffer();
					for (TabData data : list) {
						if (data.tag.equals("ctab"))
							sb.append(", ").append(data.id);
						TabData dhdata = dh.getTabData(data.tag,
								data.parentId, data.id);
						// A tab whose stored mds differs from the new one has its products and ads
						// dropped so they are fetched again.
						if (dhdata != null && !dhdata.mds.equals(data.mds)) {
							dh.removeProductData(data.id);
							dh.removeAdvData(data.id);
						}
					}
					// The builder holds ", id" for each ctab, and deleting the first two
					// characters leaves "a, b". With no ctab entries the buffer is empty, and
					// the delete leaves an empty string.
					dh.removeNoExistProductData(sb.delete(0, 2).toString());
					// All stored tabs are then replaced by the freshly parsed list.
					dh.removeTabData();
					dh.saveTabData(list);
				}
				i = 100;
			} else {
				// With cached data available the app proceeds offline; with none, the bar stays
				// below 100, so the screen never moves on and a network dialog is shown instead.
				if (!ConfigData.mds.trim().equals("")) {
					i = 100;
				}else
					AppStoreUtil.handleNetworkDialog(getApplicationContext(), 3);
			}

		}

		public void onNetworkingError() {
			// Same fallback as a failed login: cached data lets the bar reach 100, otherwise
			// dialog 2 is shown.
			if (!ConfigData.mds.trim().equals("")) {
				i = 100;
			}else
			AppStoreUtil.handleNetworkDialog(getApplicationContext(), 2);
		}

		public void onNetworkingFailed() {
			System.out.println("ConfigData.mds"+ConfigData.mds);
			if (!ConfigData.mds.trim().equals("")) {
				i = 100;
			}else
			AppStoreUtil.handleNetworkDialog(getApplicationContext(), 2);
		}
	};

	boolean isshow;
	Dialog mAlerDialog;
	public static TextView tv;
	/**
	 * Target progress written by init and the login callbacks and read by run; the bar only
	 * advances while it is below this value.
	 */
	private int i = 0;
	DataBaseHelper dh;
	TextView textview;
	ProgressBar progress;
	/**
	 * One entry is picked at random about every two seconds by han.
	 */
	static String[] tips = { "全新桌面小插件，最新最热应用随时看", "桌面新体验，长按屏幕即可获取小插件", "全新界面风格，操作便捷，体验升级", "超清晰应用截图，点击即可放大查看",
			"强大分类功能，查看应用更便捷", "流畅的运行速度,极致的下载体验" };
	ViewSwitcher.ViewFactory Factory;
	/**
	 * Keeps run looping; cleared when the bar reaches 100 or in onDestroy.
	 */
	private boolean isRun;

	/**
	 * Polls every 100 ms and only posts messages, so all view changes happen on the UI thread in
	 * han.
	 */
	public void run() {
		while (isRun) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Both timestamps start at 0, so the first pass sends a tip and a progress step at
			// once.
			if (System.currentTimeMillis() - ItextChange > 2000) {
				ItextChange = System.currentTimeMillis();
				asd = han.obtainMessage();
				asd.what = 1;
				han.sendMessage(asd);

			}
			if (System.currentTimeMillis() - IsproChange > 100) {
				IsproChange = System.currentTimeMillis();
				// Example: with i at 30 the bar moves 0, 5, ..., 30 in six messages over about 600
				// ms; reaching 100 from 0 takes about two seconds.
				if (progress.getProgress() < i) {
					asd = han.obtainMessage();
					asd.what = 0;
					han.sendMessage(asd);
				}
			}

		}
	}

	private long ItextChange;
	private long IsproChange;

	public Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Each message advances the bar by exactly 5.
				progress.setProgress(progress.getProgress() + 5);
				if (progress.getProgress() >= 100) {
					// Stopping the loop here ends further progress messages before the next screen
					// is started.
					isRun = false;
					if (PageData.isFristGuide) {
						// The flag is cleared and saved so the guide screen is shown only on the
						// first launch; the guide is started after the main tabs so it sits on
						// top.
						PageData.isFristGuide = false;
						
						AppStoreUtil.saveUpdatePreferences(getApplicationContext());
						Intent in = new Intent(getApplicationContext(), MainTabActivity.class);
						startActivity(in);
						Intent intent = new Intent(getApplicationContext(), FristGuideActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);
						startActivity(intent);
						finish();
					}
				}
			} else if (msg.what == 1) {
				Random r = new Random();
				textview.setText(tips[r.nextInt(tips.length)]);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Replaced by han.obtainMessage before every send, so this initial instance is never sent.
	 */
	Message asd = new Message();

	/**
	 * Returns true if the launcher favorites provider has at least one row titled with the app
	 * name; the cursor is closed either way.
	 */
	public boolean IfaddShortCut() {
		boolean isInstallShortcut = false;
		ContentResolver cr = getContentResolver();
		final Uri CONTENT_URI = Uri.parse("content://com.android.launcher2.settings" + "/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?",
				new String[] { getString(R.string.app_name) }, null);
		if (c != null && c.getCount() > 0) {

			isInstallShortcut = true;
		}
		if (c != null) {
			c.close();
		}
		return isInstallShortcut;
	}

	public void addShortCut() {
		// Asks the launcher through a broadcast to add an icon that opens this activity; the
		// "duplicate" extra is false.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getResources().getString(R.string.app_name));

		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		shortcut.putExtra("duplicate", false);

		Intent intent3 = new Intent(Intent.ACTION_MAIN);
		intent3.setFlags(0x00200000);
		intent3.addFlags(0x00100000);
		intent3.addCategory(Intent.CATEGORY_LAUNCHER);
		// The shortcut's launch intent targets this screen with the MAIN action and LAUNCHER
		// category.
		intent3.setClass(LoginActivity.this, LoginActivity.class);
		System.out.println("createIcon");

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent3);
		this.sendBroadcast(shortcut);

	}

	private void checkShortcut() {
		// PageData.isShortcut is persisted, so the shortcut request is sent once per install.
		if (!PageData.isShortcut) {
			addShortCut();
			PageData.isShortcut = true;
			AppStoreUtil.saveUpdatePreferences(getApplicationContext());
		}
	}

	private void checkSdCard() {
		boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// A missing card only shows a toast; startup continues.
		if (!isSDCardExist) {
			Toast.makeText(getApplicationContext(), R.string.alert_sdcardnull, Toast.LENGTH_LONG).show();
		}
	}

	//判断是否需要启动预安装
	private boolean searchInstallDir(File file) {
		// Depth-first search for a directory named tyinstall, matched case-insensitively; a
		// missing path or a plain file returns false.
		if (file.exists() && file.isDirectory()) {
			if (file.getName().equalsIgnoreCase("tyinstall")) {
				return runStartInstall(file);
			}
		} else {
			return false;
		}
		File[] tmpFiles = file.listFiles();
		if (tmpFiles != null) {
			for (int i = 0, count = tmpFiles.length; i < count; i++) {
				if (tmpFiles[i].exists() && tmpFiles[i].isDirectory()) {
					System.out.println(tmpFiles[i].getName());
					System.out.println(tmpFiles[i].getPath());
					if (tmpFiles[i].getName().equalsIgnoreCase("tyinstall")) {
						return runStartInstall(file);
					}
					// Each subdirectory is also checked for a tyinstall child before recursing
					// into it, and the first hit ends the search with runStartInstall's result.
					File fty = new File(tmpFiles[i].getPath() + "/" + "tyinstall" + "/");
					if (fty.exists() && fty.isDirectory()) {
						return runStartInstall(fty);
					}

					if (searchInstallDir(tmpFiles[i])) {
						return true;
					}
				}
			}
		}
		return false;

	}
	private int dirlevel = 0;

	// 依次打开 next/yes、next/no、first/yes、first/no 目录中的 apk 安装
	public boolean runStartInstall(final File fdir) {
		//先检查ua是否一致
		if (AtomData.ischeckua) {
			// With the check on, a missing or different ua shows dialog 10 and returns true, which
			// also stops searchInstallDir's search without installing anything.
			if (AtomData.ua != null && AtomData.checkua != null && AtomData.ua.equalsIgnoreCase(AtomData.checkua)) {

			} else {
				AppStoreUtil.handleNetworkDialog(this, 10);
				return true;
			}
		}
		// Folders are handled in a fixed order: next/yes, next/no, first/yes, first/no; a missing
		// folder is skipped.
		File fdir3 = new File(fdir.getPath() + "/next" + "/yes");
		if (fdir3.exists()) {
			File[] fs = fdir3.listFiles();
			if (fs != null) {
				for (int i = 0; i < fs.length; i++) {
					// Any name containing ".apk" is taken, for example "a.apk.bak" as well as
					// "a.apk".
					if (fs[i].exists() && fs[i].getName().lastIndexOf(".apk") != -1) {
						Uri f = Uri.fromFile(fs[i]);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(f, "application/vnd.android.package-archive");
						// Each APK opens the system installer screen; several files start several
						// installer screens one after another.
						startActivity(intent);
						// The record has a blank Time and copyFail and puts the file name in
						// copySuc; it is saved with the archive's package info, the tyinstall path
						// and the yes/no folder flag.
						StringBuffer ssb = new StringBuffer("<PreInstall>");
						ssb.append("<Model>").append(AtomData.ua).append("</Model>");
						ssb.append("<IMEI>").append(AtomData.imei).append("</IMEI>");
						ssb.append("<Time>").append(" ").append("</Time>");
						ssb.append("<copySuc>").append(fs[i].getName()).append("</copySuc>");
						ssb.append("<copyFail>").append(" ").append("</copyFail>");
						ssb.append("</PreInstall>");
						AppStoreUtil.saveInstallFile(LoginActivity.this,
								getPackageManager().getPackageArchiveInfo(fs[i].getPath(), PackageManager.GET_ACTIVITIES),
								ssb.toString(), fdir.getPath(), "yes");
					}
				}
			}
		}
		File fdir4 = new File(fdir.getPath() + "/next" + "/no");
		if (fdir4.exists()) {
			File[] fs = fdir4.listFiles();
			if (fs != null) {
				for (int i = 0; i < fs.length; i++) {
					if (fs[i].exists() && fs[i].getName().lastIndexOf(".apk") != -1) {
						Uri f = Uri.fromFile(fs[i]);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(f, "application/vnd.android.package-archive");
						startActivity(intent);
						StringBuffer ssb = new StringBuffer("<PreInstall>");
						ssb.append("<Model>").append(AtomData.ua).append("</Model>");
						ssb.append("<IMEI>").append(AtomData.imei).append("</IMEI>");
						ssb.append("<Time>").append(" ").append("</Time>");
						ssb.append("<copySuc>").append(fs[i].getName()).append("</copySuc>");
						ssb.append("<copyFail>").append(" ").append("</copyFail>");
						ssb.append("</PreInstall>");
						AppStoreUtil.saveInstallFile(LoginActivity.this,
								getPackageManager().getPackageArchiveInfo(fs[i].getPath(), PackageManager.GET_ACTIVITIES),
								ssb.toString(), fdir.getPath(), "no");
					}
				}
			}
		}
		File fdir1 = new File(fdir.getPath() + "/first" + "/yes");
		if (fdir1.exists()) {
			File[] fs1 = fdir1.listFiles();
			if (fs1 != null) {
				for (int i = 0; i < fs1.length; i++) {
					if (fs1[i].exists() && fs1[i].getName().lastIndexOf(".apk") != -1) {
						Uri f = Uri.fromFile(fs1[i]);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(f, "application/vnd.android.package-archive");
						startActivity(intent);
						StringBuffer ssb = new StringBuffer("<PreInstall>");
						ssb.append("<Model>").append(AtomData.ua).append("</Model>");
						ssb.append("<IMEI>").append(AtomData.imei).append("</IMEI>");
						ssb.append("<Time>").append(" ").append("</Time>");
						ssb.append("<copySuc>").append(fs1[i].getName()).append("</copySuc>");
						ssb.append("<copyFail>").append(" ").append("</copyFail>");
						ssb.append("</PreInstall>");
						AppStoreUtil.saveInstallFile(LoginActivity.this,
								getPackageManager().getPackageArchiveInfo(fs1[i].getPath(), PackageManager.GET_ACTIVITIES),
								ssb.toString(), fdir.getPath(), "yes");
					}
				}
			}
		}
		File fdir2 = new File(fdir.getPath() + "/first" + "/no");
		if (fdir2.exists()) {
			File[] fs1 = fdir2.listFiles();
			if (fs1 != null) {
				for (int i = 0; i < fs1.length; i++) {
					if (fs1[i].exists() && fs1[i].getName().lastIndexOf(".apk") != -1) {
						Uri f = Uri.fromFile(fs1[i]);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(f, "application/vnd.android.package-archive");
						startActivity(intent);
						StringBuffer ssb = new StringBuffer("<PreInstall>");
						ssb.append("<Model>").append(AtomData.ua).append("</Model>");
						ssb.append("<IMEI>").append(AtomData.imei).append("</IMEI>");
						ssb.append("<Time>").append(" ").append("</Time>");
						ssb.append("<copySuc>").append(fs1[i].getName()).append("</copySuc>");
						ssb.append("<copyFail>").append(" ").append("</copyFail>");
						ssb.append("</PreInstall>");
						AppStoreUtil.saveInstallFile(LoginActivity.this,
								getPackageManager().getPackageArchiveInfo(fs1[i].getPath(), PackageManager.GET_ACTIVITIES),
								ssb.toString(), fdir.getPath(), "no");
					}
				}
			}
		}
		// Always true once the ua check passes, even when no APK was found.
		return true;
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends the whole process instead of just finishing this activity.
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_TOAST:
			// The checkbox is kept in a field so the OK handler can read it when the dialog is
			// dismissed.
			builder.setTitle("系统提示");
			View view = getLayoutInflater().inflate(R.layout.system_toast, null);
			mSystemToastCheckbox = (CheckBox) view.findViewById(R.id.alert_toast_checkbox);
			builder.setView(view);
			builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Saves whether the notice should be hidden next time, then starts the login
					// that onResume held back.
					AppStoreUtil.setSystemToast(getApplicationContext(), mSystemToastCheckbox.isChecked());
					isSystemToastClosed = true;
					sendLoginProtocol();
				}
			});
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						System.exit(0);
					}
					// Returning false leaves all other keys to the dialog's default handling.
					return false;
				}
			});
			break;
		default:
			break;
		}
		// Ids other than DIALOG_TOAST get a dialog with no title, content or buttons.
		return builder.create();
	}

	/**
	 * The other version's login: sends its login request and parses the answer into AtomData and
	 * PageData_homeData.
	 */
	public void Goto_Login(ProcessThread thread) {
		// A thread already marked dead sends nothing; a null stream from the request skips
		// parsing.
		if (thread.isDeath())
			return;
		InputStream in = thread.GotoNetGetConn(
				Request_xml.GetString_Login(PageData_homeData.mds, PageData_homeData.smds), this);
		if (in != null)
			Responce_Parse.Parse_Login(in);
	}
}
