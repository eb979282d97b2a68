/*
 * Keeps a home-screen widget cycling through stored recommendations, drawn as RemoteViews from
 * static state that every instance shares. runWidget loads the list from the database, asks the
 * service to register the screen receiver and fetch data, then starts the timer. Each tick draws
 * the current item on all widget ids and advances the index. Taps and service broadcasts come back
 * to onReceive as custom actions, which stop the timer, change the index or state, and restart it.
 * A restart draws at once.
 */
package com.sellelix;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.sellelix.Common.BitmapUtil;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Data.ManagerData;
import com.sellelix.Data.PageData;
import com.sellelix.DataBase.DataBaseHelper;
import com.sellelix.Network.HttpUrlConnect;
import com.sellelix.Service.SellelixService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home-screen widget that shows one recommended item at a time, moving on every 3 s. widgetState:
 * 0 no data (tap to retry), 1 showing items, 2 nothing to recommend, 3 fetching. All state is
 * static and shared by every widget instance. The items are the managerdata rows of tab 4 that
 * SellelixService saves after each widloop; it sends "widgetRefresh" when they change.
 */
public class Widget extends AppWidgetProvider{
   private static final String CLICKUP = "clickUp";
   private static final String CLICKDOWN = "clickDown";
   private static final String WIDGETDATANULL = "widgetDataNull";
   private static final String WIDGETREFRESH = "widgetRefresh";
   private static final String CLICKOPEN = "clickOpen";
   private static final String CLICKDOWNLOAD = "clickDownload";
   /**
    * Placeholder icon, decoded once in runWidget and given to items whose icon has not been
    * downloaded yet.
    */
   public static Bitmap bt;
   public static boolean isWidgetEnabled=false;
   // Set by SellelixService before each "widgetRefresh": true when the widloop answer was saved.
   public static boolean isGetDataSuccessfull=false;
   private static Timer timer;
   /**
    * Index of the item the next tick draws; each tick increments it after drawing, so it is one
    * past the item on screen, and updateUI wraps it into range.
    */
   private static int current=0;
   /**
    * One list object, cleared and refilled by getList, so anyone holding it (PageData.loopWidget)
    * sees each reload.
    */
   public static  List<ManagerData> showlist;
   /**
    * Installed packages, read by isShow; getList must load it before filtering.
    */
   public static  List<ManagerData> installApps;
   public static int widgetState=0;
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		System.out.println("action==="+action);
		// Stopping the timer while the screen is off halts updates until ACTION_SCREEN_ON restarts
		// it.
		if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
			stopTimer();
		} else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
			runTimer(context);
		} 
		else if (action.equalsIgnoreCase(CLICKUP)) 
		{
			stopTimer();
			// Minus two because current already points past the shown item: showing 3 leaves
			// current at 4, and 4-2=2 is drawn by the immediate tick. Showing 0 gives -1, which
			// updateUI wraps to the last item.
			current=current-2;
			runTimer(context);
		} 
		else if (action.equalsIgnoreCase(CLICKDOWN)) 
		{
			// No index change is needed: current already points to the next item, so the restart
			// draws it at once and resets the 3 s countdown.
			stopTimer();
			runTimer(context);
		} 
		else if (action.equalsIgnoreCase(WIDGETDATANULL)) 
		{
			// Shows the fetching state immediately and asks the service (task 1, widloop) to reload.
			widgetState=3;
			stopTimer();
			runTimer(context);
			Intent intentRunInServer=new Intent(context,SellelixService.class);
			intentRunInServer.putExtra("StartServiceTask", 1);
			context.startService(intentRunInServer);
		} 
		else if (action.equalsIgnoreCase(WIDGETREFRESH)) 
		{
			// Reloads the list before restarting so the first tick uses the new widgetState;
			// current is kept, and updateUI wraps it if the list shrank.
			stopTimer();
			getList(context);
			runTimer(context);
		} 
		else if (action.equalsIgnoreCase(CLICKOPEN)||action.equalsIgnoreCase(CLICKDOWNLOAD)) 
		{
			// MainTabActivity.jumpTab opens the product (1) or the manager, which downloads the
			// loopWidget item with this id (2).
			if(PageData.loopWidget==null)
				PageData.loopWidget=showlist;
			// Chooses the jump type from the action, with the tapped item's id and statistics
			// parameter as extras.
			MainTabActivity.mJumpType=action.equalsIgnoreCase(CLICKOPEN)?1:2;
			MainTabActivity.mJumpProductId=intent.getStringExtra("HomePageRid");
			MainTabActivity.mJumpProductStatisticparam=intent.getStringExtra("statisticparam");
			Intent tmpintent = new Intent(context, MainTabActivity.class);
			tmpintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(tmpintent);
		} 
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// After a restart of the process the static state is gone: start again.
		if(!isWidgetEnabled)
			runWidget(context);
	}
	
	/**
	 * Sets widgetState from the rows: 0 when none are stored, 2 when rows exist but isShow rejects
	 * all, 1 when at least one is kept. Returns the shared showlist.
	 */
	public static List<ManagerData> getList(Context context)
	{
		DataBaseHelper mDBHelper=DataBaseHelper.getInstance(context);
		installApps=mDBHelper.getManagerData(ManagerUtil.MANAGER_DATA_PACKAGE);
		List<ManagerData> dld=mDBHelper.getManagerData(ManagerUtil.MANAGER_DATA_WIDGET);
		if(showlist==null)
			showlist=new ArrayList<ManagerData>();
		showlist.clear();
		if(dld==null||dld.size()==0)
		{
			widgetState=0;
		}
		else
		{
			widgetState=2;
			for(int i=0;i<dld.size();i++){
				if(isShow(dld.get(i))){
					showlist.add(dld.get(i));
					widgetState=1;
				}
			}
		}
		return showlist;
	}
	
	/**
	 * Hides an item when installApps has the same package with a version >= the item's. For
	 * example, installed 5 with offered 5 is hidden, and offered 6 is shown. The item is shown when
	 * installApps or its package is null.
	 */
	public static boolean isShow(ManagerData data)
	{
		if(installApps!=null&&data.strManagerPackageName!=null){
			for(ManagerData idata:installApps)
			{
				if(data.strManagerPackageName.equals(idata.strPackageName)&&idata.iPackageVersionCode>=data.iManagerVersionCode)
				{
					return false;
				}
			}
			return true;
			
		}
		return true;
	}
	
	/**
	 * Builds a new RemoteViews for the current widgetState; a value outside 0 to 3 returns the
	 * bare layout with nothing set.
	 */
	private static RemoteViews updateUI(final Context context){
		final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
		if(widgetState==0)//无数据状态
		{
			rv.setTextViewText(R.id.widget_ad2, Html.fromHtml("Widget加载失败，请<font color='#FFFF00'><u>重试</u></font>!"));
			rv.setTextViewText(R.id.widget_name, "开奇商店");
			rv.setImageViewResource(R.id.widget_iv2, R.drawable.widget_alert);
			rv.setImageViewResource(R.id.widget_up, R.drawable.widget_up_d);
			rv.setImageViewResource(R.id.widget_down, R.drawable.widget_down_d);
			rv.setViewVisibility(R.id.widget_download, View.INVISIBLE);
			rv.setViewVisibility(R.id.widget_name, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_made, View.INVISIBLE);
			rv.setViewVisibility(R.id.widget_ad, View.INVISIBLE);
			rv.setViewVisibility(R.id.widget_ad2, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_iv, View.GONE);
			rv.setViewVisibility(R.id.widget_iv2, View.VISIBLE);
			
			Intent intent3 = new Intent(context, Widget.class);
			intent3.setAction(WIDGETDATANULL);
			// The click goes only to the text view, so tapping it sends WIDGETDATANULL back to
			// onReceive.
			PendingIntent pi3= PendingIntent.getBroadcast(context, 103, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.widget_ad2, pi3);
		}
		else if(widgetState==1)//有数据状态
		{
			ManagerData dld;
			// Wraps the index: with 3 items, 3 becomes 0 and -1 becomes 2.
			if(current<0){
				current=showlist.size()-1;
			}
			else if(current>=showlist.size()){
				current=0;
			}
			// If get still throws, the first item is used instead.
			try{
				dld= showlist.get(current);	
			}
			catch(Exception e)
			{
				current=0;
				dld= showlist.get(current);
			}
			rv.setViewVisibility(R.id.widget_name, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_made, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_iv, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_iv2, View.GONE);
			rv.setViewVisibility(R.id.widget_download, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_up, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_down, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_ad, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_ad2, View.GONE);
			rv.setImageViewResource(R.id.widget_iv, R.drawable.list29);
			rv.setTextViewText(R.id.widget_name, dld.strManagerName);
			rv.setTextViewText(R.id.widget_made, dld.strManagerMade);
			rv.setTextColor(R.id.widget_made, 0xffffff00);
			rv.setTextViewText(R.id.widget_ad, dld.strManagerAd);
			// Arrows show their enabled images only when there is more than one item to move
			// between.
			if(showlist.size()>1)
			{
				rv.setImageViewResource(R.id.widget_up, R.drawable.widget_up);
				rv.setImageViewResource(R.id.widget_down, R.drawable.widget_down);
			}
			else
			{
				rv.setImageViewResource(R.id.widget_up, R.drawable.widget_up_d);
				rv.setImageViewResource(R.id.widget_down, R.drawable.widget_down_d);
			}
			final ManagerData dlds=dld;
			
			// On the first draw the item gets the placeholder, so no second download starts. A
			// thread fetches the icon, and this pass shows the list29 resource. Later draws of the
			// item use the downloaded bitmap, or bt if the fetch failed.
			if(dld.bmpManagerIcon==null)
			{
				dld.bmpManagerIcon=bt;
				Thread thread=new Thread(new Runnable()
				{
					public void run()
					{
						try{
						// Element 1 of the result is taken as the file's bytes; any exception is
						// swallowed and the item keeps bt.
						Object[] os=new HttpUrlConnect().GotoConnFile(dlds.strManagerIconUrl);
						dlds.bmpManagerIcon=BitmapUtil.Bytes2Bimap((byte[])os[1]);
						}
						catch(Exception e){}
					}
				});
				thread.start();
			}
			else
			{
			rv.setImageViewBitmap(R.id.widget_iv, dld.bmpManagerIcon);
			}
			
			// FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent, so each tick
			// rebinds the taps to the item now shown.
			Intent intent1 = new Intent(context, Widget.class);
			intent1.setAction(CLICKOPEN);
			intent1.putExtra("HomePageRid", dld.strManagerId);
			intent1.putExtra("statisticparam", dld.strStatisticparam);
			PendingIntent pi1= PendingIntent.getBroadcast(context, 101, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.widget_name, pi1);
			rv.setOnClickPendingIntent(R.id.widget_iv, pi1);
			rv.setOnClickPendingIntent(R.id.widget_ad, pi1);
			
			Intent intent2 = new Intent(context, Widget.class);
			intent2.setAction(CLICKDOWNLOAD);
			intent2.putExtra("HomePageRid", dld.strManagerId);
			intent2.putExtra("statisticparam", dld.strStatisticparam);
			PendingIntent pi2= PendingIntent.getBroadcast(context, 102, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.widget_download, pi2);
			
			Intent intent3 = new Intent(context, Widget.class);
			intent3.setAction(CLICKUP);
			PendingIntent pi3= PendingIntent.getBroadcast(context, 103, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.widget_up, pi3);
			
			Intent intent4 = new Intent(context, Widget.class);
			intent4.setAction(CLICKDOWN);
			PendingIntent pi4= PendingIntent.getBroadcast(context, 104, intent4, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.widget_down, pi4);
		}
		else if(widgetState==2)//无可推荐产品
		{
			rv.setTextViewText(R.id.widget_ad2, "暂无产品推荐!");
			rv.setImageViewResource(R.id.widget_iv2, R.drawable.list29);
			rv.setImageViewResource(R.id.widget_up, R.drawable.widget_up_d);
			rv.setImageViewResource(R.id.widget_down, R.drawable.widget_down_d);
			rv.setViewVisibility(R.id.widget_download, View.INVISIBLE);
			rv.setViewVisibility(R.id.widget_name, View.INVISIBLE);
			rv.setViewVisibility(R.id.widget_made, View.INVISIBLE);
			rv.setViewVisibility(R.id.widget_ad, View.INVISIBLE);
			rv.setViewVisibility(R.id.widget_ad2, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_iv, View.GONE);
			rv.setViewVisibility(R.id.widget_iv2, View.VISIBLE);
		}
		else if(widgetState==3)//正在获取数据
		{
			rv.setTextViewText(R.id.widget_ad2, "正在获取数据，请稍候。。。");
			rv.setImageViewResource(R.id.widget_iv2, R.drawable.widget_alert);
			rv.setImageViewResource(R.id.widget_up, R.drawable.widget_up_d);
			rv.setImageViewResource(R.id.widget_down, R.drawable.widget_down_d);
			rv.setViewVisibility(R.id.widget_download, View.INVISIBLE);
			rv.setViewVisibility(R.id.widget_name, View.INVISIBLE);
			rv.setViewVisibility(R.id.widget_made, View.INVISIBLE);
			rv.setViewVisibility(R.id.widget_ad, View.INVISIBLE);
			rv.setViewVisibility(R.id.widget_ad2, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_iv, View.GONE);
			rv.setViewVisibility(R.id.widget_iv2, View.VISIBLE);
		}
		return rv;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		   AppWidgetManager appWidgetManger = AppWidgetManager.getInstance(context);       
		   // Counts the instances still placed; deletion of one of several changes no state.
		   int[] appIds = appWidgetManger.getAppWidgetIds(new ComponentName(context, Widget.class));
		    // Runs only when the last widget instance is gone: it clears the flag, stops the timer
		    // and starts service task 3, which unregisters the screen on/off receiver.
		    if (appIds.length <= 0) {
		    	isWidgetEnabled=false;
				stopTimer();
				Intent intent = new Intent(context, SellelixService.class);
				intent.putExtra("StartServiceTask", 3);
				context.startService(intent);
		    }
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		runWidget(context);
	}
	
	public static void runWidget(Context context)
	{
		// isWidgetEnabled must be true before runTimer, which returns early otherwise. The list is
		// loaded first so the first tick has a state.
		isWidgetEnabled=true;
		// Decoded only when missing, so later calls reuse it.
		if(bt==null)
		bt=BitmapFactory.decodeResource(context.getResources(), R.drawable.list29);
    	// Each start shows the first item.
    	current=0;
		getList(context);
		// Task 2 registers the screen on/off receiver, task 1 fetches the widget data (widloop).
		Intent intent = new Intent(context, SellelixService.class);
		intent.putExtra("StartServiceTask", 2);
		context.startService(intent);
		intent = new Intent(context, SellelixService.class);
		intent.putExtra("StartServiceTask", 1);
		context.startService(intent);
		runTimer(context);
	}
	
	/**
	 * Replaces any running timer with one ticking at once and then every 3000 ms. A tick pushes
	 * the same views to every widget id. When widgetState is not 1, it cancels itself after
	 * drawing, so the no-data, empty and fetching screens are drawn once. A later broadcast must
	 * restart it.
	 */
	public static void runTimer(final Context context)
	{
		if(!isWidgetEnabled)
		{
			System.out.println("isEnabled_________return");
			return;
		}
		if(timer!=null)
		{
		timer.cancel();
		}
		timer=new Timer();
		timer.schedule(new TimerTask()
		{
			public void run() 
			{
				AppWidgetManager appWidgetManger = AppWidgetManager.getInstance(context);       
			    int[] appIds = appWidgetManger.getAppWidgetIds(new ComponentName(context, Widget.class));
				RemoteViews views = updateUI(context);   
				
				appWidgetManger.updateAppWidget(appIds, views);
				if(widgetState!=1)
				{
					if(timer!=null)
					timer.cancel();
				}
				// Runs even after a cancel, but updateUI wraps the value before use.
				current++;
			}
		},0,3000);
	}
	
	/**
	 * Works on the static timer; nulling it lets runTimer start fresh.
	 */
	private void stopTimer()
	{
		if(timer!=null)
		{
		timer.cancel();
		}
		timer=null;
	}

	/**
	 * No cleanup here: onDeleted stops the timer and the service task once the last instance is
	 * removed.
	 */
	@Override
	public void onDisabled(Context context) 
	{
		super.onDisabled(context);
	}
}
