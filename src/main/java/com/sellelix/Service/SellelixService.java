/*
 * A started service that reads the integer extra "StartServiceTask", runs the matching task and
 * then calls stopSelf for that start id. Task 1 makes sure AtomData and the package data are
 * loaded, posts a "widloop" request carrying the installed-apps string, and sets an RTC alarm that
 * restarts this service with task 1 after 24 hours. Task 4 sets the same alarm 30 seconds out.
 * Tasks 2 and 3 register and unregister a screen on/off receiver. Task 5 sends the request at most
 * once an hour, gated by a timestamp kept in the "NETTIME" preferences. The two listeners parse
 * the reply into shared static data, refresh package, message, notification and widget data when
 * AtomData.state is "1", and send the widget a "widgetRefresh" broadcast.
 */
package com.sellelix.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Common.ApplicationUtil;
import com.sellelix.Common.FileUtil;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Common.MessageUtil;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.PageData;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Task.ProtocolTask;
import com.sellelix.Task.ProtocolTask.TaskListener;
import com.sellelix.Widget;

import java.io.InputStream;

public class SellelixService extends Service {

	/**
	 * Static, so runTaskCancel can reach the latest request from outside any instance; every task
	 * 1 or task 5 start replaces it.
	 */
	private static ProtocolTask mProtocolTask;// 任务

	/**
	 * Static, so a later start with task 3, possibly on a new service instance, can unregister the
	 * receiver that task 2 registered.
	 */
	private static Widget mWidget;// receiver widget

	private AlarmManager am;// 闹钟

	private PendingIntent pi;

	private Intent tmpintent;

	/**
	 * Set when task 5 decides to send a request; runWidLoop saves it to "NETTIME" after a
	 * successful reply and then resets it to 0.
	 */
	long time;// 记录时间 每隔一小时 请求一次Appstore接口获取插屏


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}


	/**
	 * 服务启动
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A missing extra gives 0, which matches no case, so the service only stops itself.
		int taskId = intent.getIntExtra("StartServiceTask", 0);

		switch (taskId) {
		case 1:// 定时执行(更新提醒)

			// Atom为空就重新赋值
			if (AtomData.uid == null) {
				AppStoreUtil.initAtom(this);
			}

			if (PageData.mAllPackageData == null) {

				ManagerUtil.loadManagerDatas(getApplicationContext());

			}

			// A new task is built on each start because an AsyncTask instance can execute only
			// once.
			mProtocolTask = new ProtocolTask();

			mProtocolTask.setListener(runRequestWidLoop);

			// 定时轮询 获得一次（联网的时候）
			mProtocolTask.execute("widloop", Request
					.WidLoop(ApplicationUtil
							.getAllAppsString(PageData.mAllPackageData)));

			// 定时器重新启动 间隔24小时
			am = (AlarmManager) getSystemService(ALARM_SERVICE);

			tmpintent = new Intent(getApplicationContext(), SellelixService.class);

			try {

				SharedPreferences setting = getSharedPreferences(
						"config2", 0);

				boolean Updatetime = setting.getBoolean(
						"setting_update", true);

				// 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
				long nexttime = 24 * 60 * 60 * 1000;

				tmpintent.putExtra("StartServiceTask", 1);

				// Case 4 builds this PendingIntent with the same request code 0, the same
				// component and FLAG_UPDATE_CURRENT, so both yield the same PendingIntent; a new
				// set replaces a pending alarm instead of adding one, and cancel removes it.
				pi = PendingIntent.getService(getApplicationContext(), 0,
						tmpintent, PendingIntent.FLAG_UPDATE_CURRENT);

				// "setting_update" defaults to true, so the daily chain keeps re-arming itself. Setting it
				// to false cancels the pending alarm and ends the chain.
				if (Updatetime) {

					// RTC does not wake the device, so the alarm fires at the first wake after the
					// time has passed.
					am.set(AlarmManager.RTC, System.currentTimeMillis()
							+ nexttime, pi);

				} else {

					am.cancel(pi);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 2:// 注册分享

			// Task 3 unregisters whichever instance was stored here last.
			mWidget = new Widget();

			registerWidget();

			break;

		case 3:// 接触分享

			unregisterWidget();

			break;

		case 4:// 指定时间执行

			am = (AlarmManager) getSystemService(ALARM_SERVICE);

			tmpintent = new Intent(getApplicationContext(), SellelixService.class);

			// 30,000 ms = 30 s; the alarm starts task 1, which then takes over the daily schedule.
			long nexttime = 30000;

			try {
				tmpintent.putExtra("StartServiceTask", 1);

				pi = PendingIntent.getService(getApplicationContext(), 0,
						tmpintent, PendingIntent.FLAG_UPDATE_CURRENT);

				am.set(AlarmManager.RTC, System.currentTimeMillis() + nexttime,
						pi);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		// 定时请求Appstore 插屏接口 间隔 1个小时
		case 5:

			// Task 5 can run without task 1 having run first, so AtomData is filled here as well.
			if (AtomData.uid == null) {
				AppStoreUtil.initAtom(this);
			}

			// 插屏时间间隔
			long flagTime = 60 * 60 * 1000;

			// 从缓存中直接查出 最后一次的时间
			SharedPreferences setting = getSharedPreferences(
					"NETTIME", 0);
			// 0 when nothing has been saved yet, which forces the first request.
			long oldtime = setting.getLong("time", 0);

			time = System.currentTimeMillis();

			// Example: oldtime 10:00 and now 10:59 gives 3,540,000 ms, which is not above
			// 3,600,000, so nothing is sent; at 11:00:01 the request goes out. The timestamp is
			// saved only after a reply with state "1", so a failed request leaves the next start
			// free to try again.
			if (oldtime == 0 || (time - oldtime) > flagTime) {

				// 第一次请求及1小时加载一次
				AppStoreUtil.Appinstall_Request(this, null, true);
				// Unlike task 1, this request carries no app list.
				mProtocolTask = new ProtocolTask();
				mProtocolTask.setListener(runWidLoop);
				mProtocolTask.execute("widloop", Request
						.WidLoop(null));

			}

			break;

		}

		// 关闭服务
		stopSelf(startId);

	}


	/**
	 * 注册分享器
	 */
	public void registerWidget() {

		// Screen on/off broadcasts reach only receivers registered at runtime, so the widget
		// receiver is registered here and not in the manifest, on the application context so
		// that it outlives this start of the service.
		final IntentFilter filter = new IntentFilter();

		// Both screen actions go to the same receiver, which tells them apart by action.
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		filter.addAction(Intent.ACTION_SCREEN_ON);

		try {
			getApplicationContext().registerReceiver(mWidget, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 接触分享器
	 */
	public void unregisterWidget() {
		try {
			if (mWidget != null) {
				// Unregistering a receiver that is not registered throws IllegalArgumentException.
				// The catch covers case 3 without case 2.
				getApplicationContext().unregisterReceiver(mWidget);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onDestroy() {

		super.onDestroy();
	}


	/**
	 * 取消任务
	 */
	public static boolean runTaskCancel() {

		// Cancels only the latest request; ProtocolTask.onCancelled also cancels its connection.
		// The return value is true in every case.
		if (mProtocolTask != null) {

			mProtocolTask.cancel(true);

		}

		return true;
	}


	// 定时请求任务的回调
	private TaskListener runRequestWidLoop = new TaskListener() {

		@Override
		public void onPostExecute(InputStream is) {
			// The stored "report" protocol is deleted on every reply. Parse_WidLoop fills the
			// static AtomData and PageData, and the steps below run only when it leaves
			// AtomData.state equal to "1".
			FileUtil.deleteProtocolFromFile("report");

			// 解析数据
			Parse.Parse_WidLoop(is);

			// 跟新状态为1

			if (AtomData.state.equals("1")) {

				// 全局提示数据
				ManagerUtil.refreshPackageDatas(PageData.loopUpdate);

				ManagerUtil.refreshIgnoreDatas(PageData.mAllUpdateData);

				// 全局弹出消息
				MessageUtil.handleMessage(SellelixService.this);

				// 跟新首页文字提示
				ManagerUtil.runUpdateNotification(
						SellelixService.this.getApplicationContext(), true);

				// 跟新分享器数据
				ManagerUtil.runSaveWidgetData(getApplicationContext(),
						PageData.loopWidget);

				// The flag is set before the explicit broadcast to Widget.class, so the receiver
				// sees the outcome when it handles "widgetRefresh".
				if (Widget.isWidgetEnabled) {

					Widget.isGetDataSuccessfull = true;

					tmpintent = new Intent(SellelixService.this
							.getApplicationContext(), Widget.class);
					tmpintent.setAction("widgetRefresh");
					sendBroadcast(tmpintent);

				}

			}
		}


		@Override
		public void onNetworkingFailed() {

			// ProtocolTask sends result code 7 here; every other non-success code goes to
			// onNetworkingError, which reports the failure to the widget in the same way.
			if (Widget.isWidgetEnabled) {
				Widget.isGetDataSuccessfull = false;

				tmpintent = new Intent(SellelixService.this.getApplicationContext(),
						Widget.class);
				tmpintent.setAction("widgetRefresh");
				sendBroadcast(tmpintent);

			}

		}


		@Override
		public void onNetworkingError() {

			if (Widget.isWidgetEnabled) {
				Widget.isGetDataSuccessfull = false;

				tmpintent = new Intent(SellelixService.this.getApplicationContext(),
						Widget.class);
				tmpintent.setAction("widgetRefresh");
				sendBroadcast(tmpintent);

			}

		}

	};

	// 插屏 运用 时间间隔
	private TaskListener runWidLoop = new TaskListener() {

		@Override
		public void onPostExecute(InputStream is) {
			// Matches runRequestWidLoop except for the parse method and the saved timestamp.
			FileUtil.deleteProtocolFromFile("report");

			// 解析数据
			Parse.Parse_WidLoopNET(is);

			// 跟新状态为1

			if (AtomData.state.equals("1")) {

				// 全局提示数据
				ManagerUtil.refreshPackageDatas(PageData.loopUpdate);

				ManagerUtil.refreshIgnoreDatas(PageData.mAllUpdateData);

				// 全局弹出消息

				MessageUtil.handleMessage(SellelixService.this);

				// 跟新首页文字提示
				ManagerUtil.runUpdateNotification(getApplicationContext(), true);

				// 跟新分享器数据
				ManagerUtil.runSaveWidgetData(getApplicationContext(),
						PageData.loopWidget);

				if (Widget.isWidgetEnabled) {

					Widget.isGetDataSuccessfull = true;

					tmpintent = new Intent(SellelixService.this
							.getApplicationContext(), Widget.class);
					tmpintent.setAction("widgetRefresh");
					sendBroadcast(tmpintent);

				}

				// 记录插屏的间隔时间
				SharedPreferences setting = getApplicationContext()
						.getSharedPreferences("NETTIME",
								MODE_PRIVATE);

				SharedPreferences.Editor dataEditor = setting.edit();

				// Stores the time taken in onStart, so the hour is counted from when the request
				// was sent, not from when the reply came.
				dataEditor.putLong("time", time);

				// commit writes synchronously; after it, time is reset to 0.
				dataEditor.commit();
				// 清空time
				time = 0;

			}
		}


		@Override
		public void onNetworkingFailed() {

			if (Widget.isWidgetEnabled) {
				Widget.isGetDataSuccessfull = false;

				tmpintent = new Intent(getApplicationContext(), Widget.class);
				tmpintent.setAction("widgetRefresh");
				sendBroadcast(tmpintent);

			}

		}


		@Override
		public void onNetworkingError() {

			if (Widget.isWidgetEnabled) {
				Widget.isGetDataSuccessfull = false;

				tmpintent = new Intent(getApplicationContext(), Widget.class);
				tmpintent.setAction("widgetRefresh");
				sendBroadcast(tmpintent);

			}

		}

	};

}
