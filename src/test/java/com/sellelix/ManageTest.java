/*
 * Robolectric tests that drive the store through its real screens against a local StoreServer on
 * port 18080. phone() resets the process-wide statics in PageData, ManagerUtil, Widget and
 * SettingData and starts the server. Each test then taps buttons, found by their visible text or
 * by list row, and waits on the shared PageData lists, notifications, alarms or started intents.
 * Installs and removals are faked in the shadow package manager and handed straight to the app's
 * receiver. Requested service starts run only when runServices is called, so the order install,
 * broadcast, runServices decides what the app has seen.
 */
package com.sellelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellelix.Common.ApkInfoUtil;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.ManagerData;
import com.sellelix.Data.PageData;
import com.sellelix.Data.SettingData;
import com.sellelix.DataBase.DataBaseHelper;
import com.sellelix.Service.SellelixService;
import com.sellelix.stub.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** App management: download and install, the manager's three tabs, background, widget, self-update. */
@RunWith(RobolectricTestRunner.class)
public class ManageTest {
	/**
	 * Package names of the stub store's demo apps, whose APKs live under stubs/store/files/apk;
	 * NOTES is the row labelled 快记笔记 in these tests.
	 */
	static final String NOTES = "com.sellelix.demo.notes", WEATHER = "com.sellelix.demo.weather", CALC = "com.sellelix.demo.calc";
	/**
	 * Created fresh in phone() and stopped in stop(); tests set its answers (signatures,
	 * self-update, ranges) before the login that asks for them.
	 */
	StoreServer server;

	@Before
	public void phone() throws Exception {
		AppDriver.preparePhone();
		// a new process: the manager's lists and its helper are process-wide
		PageData.clearManagerData();
		// Null means no ignore list is held in memory; loopAfterTheManagerWasLeftKeepsTheIgnore
		// waits for this null as the sign that the list was saved.
		PageData.mAllIgnoreData = null;
		PageData.hasUpdate = PageData.updateForce = false;
		// ignoredUpdateIsLeftOutOfUpdateAllAndStaysIgnored repeats these resets to act as a new
		// process, so keep both lists alike when one grows.
		PageData.updateProgress = 1;
		Widget.isWidgetEnabled = false;
		SettingData.setting_update = false;
		// ManagerUtil keeps a context and a database helper in statics; clearing them keeps an
		// earlier test's application from being reused in this test.
		ReflectionHelpers.setStaticField(ManagerUtil.class, "mContext", null);
		ReflectionHelpers.setStaticField(ManagerUtil.class, "mDBHelper", null);
		// 200 MB free on the SD card
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// other test runs on this machine may hold the port for a while
		for (long end = System.currentTimeMillis() + 120000; server == null; Thread.sleep(500))
			try {
				// The port is retried every 500 ms for up to two minutes. Any other exception, or
				// a BindException after the deadline, ends the setup at once. The loop's sleep
				// also runs once after a successful start.
				server = StoreServer.start(18080);
			} catch (java.net.BindException e) {
				// end is fixed before the first attempt, so the two minutes count from there, not
				// from the latest try.
				if (System.currentTimeMillis() > end)
					throw e;
			}
	}

	@After
	public void stop() {
		// Frees port 18080 for the next test's phone().
		server.stop();
	}

	/**
	 * Starts LoginActivity as the launcher would and returns the MainTabActivity it leads to,
	 * waiting up to 20 s. Server answers read at login, such as self-update, must be set before
	 * this call.
	 */
	private MainTabActivity login() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(AppDriver.app(), LoginActivity.class);
		Robolectric.buildActivity(LoginActivity.class, launcher).setup();
		return AppDriver.follow(MainTabActivity.class, 20000);
	}

	/** The button of the list item that shows the given name (the nearest one above it), or null. */
	private static Button button(View v, String name) {
		// Depth-first search. On a TextView whose text equals name, it climbs through the
		// ancestors and returns the first Button inside the smallest ancestor that has one.
		// Because Button extends TextView, a Button labelled name returns itself, as with the
		// popup's delete button. Otherwise the search recurses into the children in order, so the
		// earliest matching text in the tree wins.
		if (v instanceof TextView && name.equals(((TextView) v).getText().toString()))
			for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
				Button b = firstButton(p);
				if (b != null)
					return b;
			}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), name);
				if (b != null)
					return b;
			}
		return null;
	}

	/**
	 * Pre-order search: the view itself, then each child subtree in turn, so earlier children win.
	 */
	private static Button firstButton(View v) {
		if (v instanceof Button)
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = firstButton(((ViewGroup) v).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}

	/**
	 * Null while the process-wide list is absent or lacks the package; tests use null to show that
	 * no download was queued.
	 */
	private static ManagerData download(String pkg) {
		if (PageData.mAllDownloadData != null)
			for (ManagerData d : PageData.mAllDownloadData)
				if (pkg.equals(d.strPackageName))
					return d;
		return null;
	}

	/**
	 * The phone tells the receiver the manifest names. Robolectric registers it, but with its two
	 * intent filters merged into one without the package scheme, so package broadcasts would miss it.
	 */
	private static void broadcast(Intent intent) {
		// Called directly, so onReceive runs on the test thread and its effects are visible as
		// soon as this returns.
		new com.sellelix.Broadcast.BroadcastReceiver().onReceive(AppDriver.app(), intent);
	}

	/** A package on the phone, signed with the test certificate. */
	private static void installed(String pkg, int versionCode) throws Exception {
		// Only registers the package; no app is told, so callers that need the store to react use
		// install() instead.
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		pi.versionName = versionCode + ".0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		// A path relative to the working directory, pointing at the same stub APK the server
		// offers.
		pi.applicationInfo.publicSourceDir = "stubs/store/files/apk/" + pkg + ".apk";
		// The PEM text loses its BEGIN/END lines, and the MIME decoder reads the base64 across
		// line breaks, giving the DER bytes that Signature wraps.
		String pem = new String(ManageTest.class.getResourceAsStream("manage-cert.pem").readAllBytes(), "US-ASCII");
		pi.signatures = new Signature[] { new Signature(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))) };
		shadowOf(AppDriver.app().getPackageManager()).installPackage(pi);
	}

	/** The phone's installer puts the package in place and tells the apps. */
	private static void install(String pkg, int versionCode) throws Exception {
		installed(pkg, versionCode);
		// The broadcast goes out after the package exists, so the receiver finds it when it looks
		// it up.
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
	}

	/** The manager's list of the chosen tab. */
	private static ListView shown(ManagerActivity m) {
		// Read through reflection; callers fetch it again after each tab change, so the adapter
		// belongs to the chosen tab.
		return ReflectionHelpers.getField(m, "mListView");
	}

	private static int position(ListView list, String pkg) {
		// A linear scan over the adapter; the AssertionError names the package instead of failing
		// later on a bad index.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (pkg.equals(((ManagerData) list.getAdapter().getItem(i)).strPackageName))
				return i;
		throw new AssertionError(pkg + " not listed");
	}

	/** Taps the button of a manager list's row that shows the package. */
	private static void tap(ListView list, String pkg, int buttonId) {
		// Builds a fresh row view for that position instead of using an on-screen child, so it
		// works even when the row is not laid out.
		list.getAdapter().getView(position(list, pkg), null, list).findViewById(buttonId).performClick();
	}

	private static boolean has(java.util.List<ManagerData> l, String pkg) {
		// Null-safe, because the PageData lists stay null until the app first fills them.
		return l != null && l.stream().anyMatch(d -> pkg.equals(d.strPackageName));
	}

	/** The phone runs the service starts the app asked for. */
	private static void runServices() {
		Intent i;
		// Drains the queue of requested service starts. Each intent gets a new SellelixService
		// that is created and given one start command, and a service that stopped itself is
		// destroyed, as a phone would do. Starts requested during a run join the queue and are run
		// too.
		while ((i = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
			ServiceController<SellelixService> c = Robolectric.buildService(SellelixService.class, i).create().startCommand(0, 1);
			if (shadowOf(c.get()).isStoppedBySelf())
				c.destroy();
		}
	}

	/**
	 * The order a user follows: log in, let the services that login asked for run, then open the
	 * manager screen.
	 */
	private ActivityController<ManagerActivity> manager() throws Exception {
		login();
		runServices();
		return Robolectric.buildActivity(ManagerActivity.class, new Intent(AppDriver.app(), ManagerActivity.class)).setup();
	}

	/** The manager, once the loop offers updates of the weather and notes apps, both signed as the store knows them. */
	private ActivityController<ManagerActivity> managerWithTwoUpdates() throws Exception {
		installed(WEATHER, 1);
		installed(NOTES, 1);
		// The server is given the MD5 of each installed certificate, so the update check finds the
		// signatures matching; updateRefusedWhenSignatureDiffers skips this step to get a
		// mismatch.
		server.setSignMd5(WEATHER, ApkInfoUtil.getInstallEdSign(AppDriver.app(), WEATHER).strMD5Key);
		server.setSignMd5(NOTES, ApkInfoUtil.getInstallEdSign(AppDriver.app(), NOTES).strMD5Key);
		ActivityController<ManagerActivity> m = manager();
		// Exactly two entries, one per installed package that the store offers a newer version of.
		AppDriver.waitFor("updates", 10000, () -> PageData.mAllUpdateData != null && PageData.mAllUpdateData.size() == 2);
		return m;
	}

	@Test
	public void downloadAndInstallFromListRow() throws Exception {
		MainTabActivity main = login();
		final View root = main.getWindow().getDecorView();
		// The first page loads asynchronously; wait until the 快记笔记 row and its button are drawn.
		AppDriver.waitFor("first page", 10000, () -> button(root, "快记笔记") != null);
		Button button = button(root, "快记笔记");
		assertEquals("下载", button.getText().toString());
		button.performClick();
		// Every download in these tests is awaited as fileState 3; left() writes a part-done row
		// with fileState 1.
		AppDriver.waitFor("download", 10000, () -> download(NOTES) != null && download(NOTES).fileState == 3);
		ManagerData d = download(NOTES);
		// The saved file is found by joining the row's filePath, fileName and fileExtName, and
		// must match the server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/store/files/apk/" + NOTES + ".apk").toPath()),
				Files.readAllBytes(new File(d.filePath + d.fileName + d.fileExtName).toPath()));
		NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The download notification is posted under the package name's hashCode as its id.
		assertEquals(AppDriver.app().getString(R.string.noti_downloadtitle),
				shadowOf(nm).getNotification(NOTES.hashCode()).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		AppDriver.waitFor("install button", 5000, () -> "安装".equals(button(root, "快记笔记").getText().toString()));
		button(root, "快记笔记").performClick();
		// The install tap starts the system installer, so the last started intent is its VIEW of
		// the APK.
		Intent view = AppDriver.started().get(AppDriver.started().size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(d.filePath + d.fileName + d.fileExtName, view.getData().getPath());

		install(NOTES, 3);
		// Once the app is installed its download row is dropped, so download() returns null.
		AppDriver.waitFor("installed", 5000, () -> download(NOTES) == null);
		assertTrue(PageData.mPackageDatas.toString(), PageData.mPackageDatas.stream().anyMatch(p -> NOTES.equals(p.strPackageName) && p.isInstalled));
		// the server counted the install: the app's score went to this user
		AppDriver.waitFor("appinstall", 5000, () -> server.score(AtomData.uid) == 10);
	}

	@Test
	public void manageInstalledUpdatesAndDownloads() throws Exception {
		installed(CALC, 2);
		ManagerActivity m = managerWithTwoUpdates().get();

		// installed: uninstall, and the phone's removal reaches the list
		((RadioButton) m.findViewById(R.id.manager_rb1)).setChecked(true);
		// On the installed tab the row's manager_bt asks the system to uninstall.
		tap(shown(m), CALC, R.id.manager_bt);
		Intent delete = AppDriver.started().get(AppDriver.started().size() - 1);
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + CALC, delete.getDataString());
		// The delete intent alone removes nothing; the test plays the phone's part by deleting the
		// package and sending the removal broadcast.
		shadowOf(AppDriver.app().getPackageManager()).deletePackage(CALC);
		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CALC)));
		assertTrue(!has(PageData.mPackageDatas, CALC));

		// updates: update all, after the signature check, downloads both
		((RadioButton) m.findViewById(R.id.manager_rb2)).setChecked(true);
		ListView updates = shown(m);
		// The installed version name is 1.0, so the 2.0 shown comes from the store's offer.
		assertEquals(m.getString(R.string.tv_package_version2) + "2.0", ((TextView) updates.getAdapter()
				.getView(position(updates, WEATHER), null, updates).findViewById(R.id.manager_versionname)).getText().toString());
		// Update all runs the signature check for each row before queueing its download.
		m.findViewById(R.id.manager_btall).performClick();
		AppDriver.waitFor("updates downloaded", 10000, () -> download(WEATHER) != null && download(WEATHER).fileState == 3
				&& download(NOTES) != null && download(NOTES).fileState == 3);

		// downloads: a row's menu deletes it
		((RadioButton) m.findViewById(R.id.manager_rb3)).setChecked(true);
		ListView downloads = shown(m);
		int pos = position(downloads, NOTES);
		// A row click on the downloads tab opens a popup menu; its delete button asks for
		// confirmation in a dialog, and only the positive button removes the row.
		downloads.performItemClick(downloads.getAdapter().getView(pos, null, downloads), pos, pos);
		button(shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView(), m.getString(R.string.tv_operation_delete)).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// Only the chosen row goes; the other finished download stays in the list.
		assertTrue(!has(PageData.mAllDownloadData, NOTES) && has(PageData.mAllDownloadData, WEATHER));
	}

	@Test
	public void openAnInstalledAppFromTheManager() throws Exception {
		installed(CALC, 2);
		ComponentName main = new ComponentName(CALC, CALC + ".Main");
		// Gives the calculator an activity with a MAIN/LAUNCHER filter, which is what the detail
		// page's open button starts.
		shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForActivity(main,
				new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		ManagerActivity m = manager().get();
		((RadioButton) m.findViewById(R.id.manager_rb1)).setChecked(true);
		ListView installedApps = shown(m);
		int pos = position(installedApps, CALC);
		installedApps.performItemClick(installedApps.getAdapter().getView(pos, null, installedApps), pos, pos);
		// A click on an installed row opens the product detail page, which loads the app's data
		// before the open button appears.
		ProductDetail detail = AppDriver.follow(ProductDetail.class, 5000);
		final View root = detail.getWindow().getDecorView();
		AppDriver.waitFor("open button", 10000, () -> AppDriver.texts(root).contains("打开"));
		// an update time without a clock time is shown whole
		assertTrue(AppDriver.texts(root).contains("更新:2026-10-02"));
		button(root, "打开").performClick();
		// The last started intent targets the launcher activity registered above.
		assertEquals(main, AppDriver.started().get(AppDriver.started().size() - 1).getComponent());
	}

	private static NotificationManager notifications() {
		return (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The title is read from the notification's extras, where builder-made notifications keep it.
	 */
	private static String title(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	@Test
	public void backgroundLoopStartedAtBoot() throws Exception {
		installed(WEATHER, 1);
		// Boot reaches the receiver, which asks for a service start; runServices runs it, and that
		// run schedules the alarm read next.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		runServices();
		AlarmManager am = (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
		// The alarm's PendingIntent carries the loop intent; it must hold StartServiceTask 1, the
		// same extra other tests build by hand.
		Intent loop = shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(1, loop.getIntExtra("StartServiceTask", 0));
		// The alarm firing is played by starting the service with that saved intent.
		Robolectric.buildService(SellelixService.class, loop).create().startCommand(0, 1);
		// The loop is judged finished when notification id 1, the update notice, appears.
		AppDriver.waitFor("loop", 10000, () -> shadowOf(notifications()).getNotification(1) != null);
		assertEquals(AppDriver.app().getString(R.string.noti_updatetitle), title(shadowOf(notifications()).getNotification(1)));
		// the server's message of the loop, and the widget's apps
		assertTrue(shadowOf(notifications()).getAllNotifications().stream().anyMatch(n -> "新游戏推荐".equals(title(n))));
		// the loop's other message comes with the next loop
		notifications().cancelAll();
		// cancelAll cleared the first loop's notifications, so this wait sees only the second
		// loop's.
		Robolectric.buildService(SellelixService.class, loop).create().startCommand(0, 1);
		AppDriver.waitFor("second loop", 10000, () -> shadowOf(notifications()).getNotification(1) != null);
		assertTrue(shadowOf(notifications()).getAllNotifications().stream().anyMatch(n -> "积分活动".equals(title(n))));
		// The loop stores the widget's apps in the database under MANAGER_DATA_WIDGET; four are
		// expected.
		assertEquals(4, DataBaseHelper.getInstance(AppDriver.app()).getManagerData(ManagerUtil.MANAGER_DATA_WIDGET).size());
		// the next loop in a day
		assertTrue(shadowOf(am).peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 23 * 3600 * 1000L);
	}

	@Test
	public void updateSettingOffEndsTheDailyLoop() throws Exception {
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
				new Intent(AppDriver.app(), SettingActivity.class)).setup();
		ListView rows = settings.get().findViewById(R.id.setting_listview);
		// Row 0 is the update switch, on by default; leaving the screen saves it, and the loop
		// reads it from there.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0); // "版本更新" off
		settings.pause().stop().destroy();
		Intent loop = new Intent(AppDriver.app(), SellelixService.class).putExtra("StartServiceTask", 1);
		// With the setting off, a loop start schedules no further alarm.
		Robolectric.buildService(SellelixService.class, loop).create().startCommand(0, 1);
		AlarmManager am = (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	@Test
	public void widgetShowsTheLoopsApps() throws Exception {
		login();
		runServices();
		// The widget reads its apps from the database rows that login's services write.
		AppDriver.waitFor("widget data", 10000, () -> DataBaseHelper.getInstance(AppDriver.app()).getManagerData(ManagerUtil.MANAGER_DATA_WIDGET) != null);
		AppWidgetManager awm = AppWidgetManager.getInstance(AppDriver.app());
		// createWidget inflates the layout and runs the widget's update, which fills widget_name
		// from the first stored app.
		final int id = shadowOf(awm).createWidget(Widget.class, R.layout.widget);
		final String first = DataBaseHelper.getInstance(AppDriver.app()).getManagerData(ManagerUtil.MANAGER_DATA_WIDGET).get(0).strManagerName;
		AppDriver.waitFor("widget", 5000, () -> first.equals(((TextView) shadowOf(awm).getViewFor(id).findViewById(R.id.widget_name)).getText().toString()));
		// the service it started has stopped, and the screen goes off: the widget stops turning
		runServices();
		AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The Widget must still be registered for screen-off, which is how it stops turning.
		assertTrue(shadowOf(AppDriver.app()).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof Widget
				&& w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)));
		// its download button opens the manager, which downloads that app
		shadowOf(awm).getViewFor(id).findViewById(R.id.widget_download).performClick();
		AppDriver.follow(MainTabActivity.class, 5000);
		AppDriver.follow(ManagerActivity.class, 5000);
		// The widget's download leads through the tab host to the manager, which queues exactly
		// one download and completes it.
		AppDriver.waitFor("download", 10000, () -> PageData.mAllDownloadData.size() == 1 && PageData.mAllDownloadData.get(0).fileState == 3);
		assertEquals(first, PageData.mAllDownloadData.get(0).strManagerName);
	}

	@Test
	public void selfUpdateDownloadsAndInstallsTheStore() throws Exception {
		// Version 9.9 is offered and not forced; login then shows DialogActivity asking to update.
		server.setSelfUpdate("9.9", false);
		login();
		AppDriver.follow(DialogActivity.class, 10000);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// The store's own APK is saved in the app's files dir under the app_name string.
		final File apk = new File(AppDriver.app().getFilesDir(), AppDriver.app().getString(R.string.app_name) + ".apk");
		AppDriver.waitFor("install", 10000, () -> AppDriver.started().stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())
				&& apk.getPath().equals(i.getData().getPath())));
		assertArrayEquals(Files.readAllBytes(new File("stubs/store/files/update/appstore.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void cancelledForcedUpdateExits() throws Exception {
		// Forced this time, so refusing leaves the store unusable.
		server.setSelfUpdate("9.9", true);
		MainTabActivity main = login();
		AppDriver.follow(DialogActivity.class, 10000);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		// the store's tabs close (on a phone the tab's finish also finishes the tab host)
		AppDriver.waitFor("exit", 5000, () -> main.getCurrentActivity().isFinishing());
	}

	@Test
	public void interruptedDownloadResumesWithRange() throws Exception {
		byte[] whole = Files.readAllBytes(new File("stubs/store/files/apk/" + NOTES + ".apk").toPath());
		// An unfinished download of NOTES with its first 200 bytes already on the card.
		File part = left(NOTES, whole, 200);
		// the server answers the rest (206): the part is kept
		MainTabActivity main = login();
		// The latest dialog after login is the one for the unfinished download; confirming it
		// resumes the download.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		AppDriver.waitFor("download", 10000, () -> download(NOTES).fileState == 3);
		// The same file grows to the whole APK: with a 206 answer the first 200 bytes are kept and
		// the rest appended.
		assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
	}

	@Test
	public void resumeOnServerWithoutRangesStartsOver() throws Exception {
		byte[] whole = Files.readAllBytes(new File("stubs/store/files/apk/" + NOTES + ".apk").toPath());
		File part = left(NOTES, whole, 200);
		// Now the server ignores Range and sends the whole file; appending it to the 200-byte part
		// would give a file 200 bytes too long, which the equality check catches.
		server.setRanges(false);
		login();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		AppDriver.waitFor("download", 10000, () -> download(NOTES).fileState == 3);
		assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
	}

	/** What an earlier run left when it ended in the middle of a download: its row and the file's start. */
	private static File left(String pkg, byte[] whole, int size) throws Exception {
		ManagerData d = new ManagerData();
		d.strPackageName = d.strManagerPackageName = pkg;
		d.strManagerId = "1001";
		d.strManagerName = "快记笔记";
		d.isInDownload = true;
		d.iLayoutType = 2;
		// fileDownloadSize matches the 200 bytes written below, so a resume asks for the rest from
		// byte 200 onward.
		d.fileState = 1;
		d.fileSize = whole.length;
		d.fileDownloadSize = size;
		d.fileUrl = d.strManagerDownloadUrl = "http://127.0.0.1:18080/files/apk/" + pkg + ".apk";
		d.filePath = Environment.getExternalStorageDirectory() + "/sellelix/Application/";
		d.fileName = pkg + "3";
		d.fileExtName = ".apk";
		// Stored as a package row in the database, which the store reads back at login.
		DataBaseHelper.getInstance(AppDriver.app()).addManagerData(ManagerUtil.MANAGER_DATA_PACKAGE, d);
		File f = new File(d.filePath + d.fileName + d.fileExtName);
		f.getParentFile().mkdirs();
		// Writes only the first size bytes of the real APK, so the part is a true prefix of the
		// whole.
		Files.write(f.toPath(), java.util.Arrays.copyOf(whole, size));
		return f;
	}

	@Test
	public void updateRefusedWhenSignatureDiffers() throws Exception {
		// No signature is given to the server, so the update check sees a mismatch.
		installed(NOTES, 1); // signed with a key the store does not know
		ManagerActivity m = manager().get();
		AppDriver.waitFor("update", 10000, () -> has(PageData.mAllUpdateData, NOTES));
		((RadioButton) m.findViewById(R.id.manager_rb2)).setChecked(true);
		tap(shown(m), NOTES, R.id.manager_bt);
		DialogActivity d = AppDriver.follow(DialogActivity.class, 10000);
		// The sign dialog is shown instead of a download, and no download row is created.
		assertEquals(DialogActivity.TYPE_SIGN, d.getIntent().getIntExtra("type", 0));
		assertNull(download(NOTES));
	}

	@Test
	public void ignoredUpdateIsLeftOutOfUpdateAllAndStaysIgnored() throws Exception {
		ManagerActivity m = managerWithTwoUpdates().get();
		((RadioButton) m.findViewById(R.id.manager_rb2)).setChecked(true);
		// manager_bt1 on the updates tab ignores NOTES, so update all passes it over.
		tap(shown(m), NOTES, R.id.manager_bt1);
		m.findViewById(R.id.manager_btall).performClick();
		AppDriver.waitFor("update", 10000, () -> download(WEATHER) != null && download(WEATHER).fileState == 3);
		assertNull(download(NOTES));
		// a new process reads the ignore back
		PageData.clearManagerData();
		PageData.hasUpdate = PageData.updateForce = false;
		PageData.updateProgress = 1;
		Widget.isWidgetEnabled = false;
		SettingData.setting_update = false;
		// loadManagerDatas rebuilds the lists from storage, so the ignore flag must have been
		// saved.
		ManagerUtil.loadManagerDatas(AppDriver.app());
		assertTrue(PageData.mAllUpdateData.stream().anyMatch(d -> NOTES.equals(d.strPackageName) && d.isIgnore));
	}

	@Test
	public void loopAfterTheManagerWasLeftKeepsTheIgnore() throws Exception {
		ActivityController<ManagerActivity> m = managerWithTwoUpdates();
		((RadioButton) m.get().findViewById(R.id.manager_rb2)).setChecked(true);
		tap(shown(m.get()), NOTES, R.id.manager_bt1);
		// Destroying the manager saves the ignore list and drops it from memory, which the next
		// wait checks.
		m.pause().stop().destroy();
		AppDriver.waitFor("ignore list saved", 5000, () -> PageData.mAllIgnoreData == null);
		notifications().cancelAll();
		Intent loop = new Intent(AppDriver.app(), SellelixService.class).putExtra("StartServiceTask", 1);
		// The loop builds the update list again; NOTES must still carry its ignore flag.
		Robolectric.buildService(SellelixService.class, loop).create().startCommand(0, 1);
		AppDriver.waitFor("loop", 10000, () -> shadowOf(notifications()).getNotification(1) != null);
		assertTrue(PageData.mAllUpdateData.stream().anyMatch(d -> NOTES.equals(d.strPackageName) && d.isIgnore));
	}

	@Test
	public void lowSpaceStopsTheDownload() throws Exception {
		// ShadowStatFs uses 4096-byte blocks: 100 free blocks are 409,600 bytes, against 50,000
		// blocks (about 200 MB) in phone().
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100, 100); // 400 KB free
		MainTabActivity main = login();
		final View root = main.getWindow().getDecorView();
		AppDriver.waitFor("first page", 10000, () -> button(root, "快记笔记") != null);
		button(root, "快记笔记").performClick();
		// The store refuses with a toast before queueing, so no download row exists.
		assertEquals(AppDriver.app().getString(R.string.alert_sdcardspacenull), ShadowToast.getTextOfLatestToast());
		assertNull(download(NOTES));
	}
}
