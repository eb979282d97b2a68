/*
 * An Android service that lives for about one second and then stops itself. When the system
 * creates it, it puts itself, a new DBAdapter and a new ProcessThread into static fields. It then
 * posts a ServiceRunnable on its handler, and that runnable calls stopSelf. onBind returns null,
 * so clients cannot bind to it.
 */
package com.sellelix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.sellelix.ProcessThread;
import com.sellelix.db.DBAdapter;

public class AppStroeService extends Service {
	public static final int RECOMMEND_ALL = 0;
	public static final int RECOMMEND_MSG = 1;
	public static final int RECOMMEND_LBL = 2;
	public static final int RECOMMEND_MSG_ADD = 3;
	public static final int RECOMMEND_LBL_ADD = 4;
	public static final int RECOMMEND_MSG_DEL = 5;
	public static final int RECOMMEND_LBL_DEL = 6;
	
	private static int i = 0;	
	private static ProcessThread pt;
	private static AppStroeService appService;
	private static DBAdapter db;
	public final boolean isAssets = false;
	private String dm = "AppStroeService";
	/**
	 * A no-argument Handler attaches to the looper of the thread that creates the service, so the
	 * delayed stopSelf runs on that thread.
	 */
	private Handler objHandler = new Handler() ;
	private ServiceRunnable sRunnable = new ServiceRunnable();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class ServiceRunnable implements Runnable{

		public void run() {
			long cur = System.currentTimeMillis();
			long elapsed = SystemClock.elapsedRealtime();
			AppStroeService.this.stopSelf();
		}}

	@Override
	public void onCreate() {
		appService = this;		
		db = new DBAdapter(this);
		
		pt = new ProcessThread();	
		
		// The 1000 ms delay is what sets the service's lifetime. The pending stop is queued only
		// after the static fields are assigned.
		objHandler.postDelayed(sRunnable, 1000);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// If the service is destroyed within that second, removing the runnable stops it from
		// calling stopSelf on an instance that is already gone.
		objHandler.removeCallbacks(sRunnable);
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
