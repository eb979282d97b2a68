package com.sellelix.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.sellelix.Data.DownListData;
import com.sellelix.Net.Connect;
import com.sellelix.R;
import com.sellelix.db.DBAdapter;
import com.sellelix.service.SellelixService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home-screen widget that shows one recommended item at a time, moving on every 3 s. widgetState:
 * 0 no data (tap to retry), 1 showing items, 2 nothing to recommend, 3 fetching. All state is
 * static and shared by every widget instance.
 */
public class Widget extends AppWidgetProvider{
   private static final String CLICKUP = "clickUp";
   private static final String CLICKDOWN = "clickDown";
   private static final String WIDGETDATANULL = "widgetDataNull";
   public static Bitmap bt;
   public static boolean isRunTimer=false;
   public static boolean isEnabled=false;
   private static Timer timer;
   private static int current=0;
   public static  List<DownListData> showlist;
   public static  DownListData[] installApps;
   static DBAdapter mDbAdapter;
   public static int widgetState=0;
   static BitmapFactory.Options options;
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		System.out.println("action==="+action);
		if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
			stopTimer();
		} else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
			runTimer(context);
		} 
		else if (action.equalsIgnoreCase(CLICKUP)) 
		{
			stopTimer();
			// The timer draws current and then increments it, so going back one item takes 2. For
			// example, after item 3 is drawn, current is 4, and 4 - 2 = 2.
			current=current-2;
			runTimer(context);
		} 
		else if (action.equalsIgnoreCase(CLICKDOWN)) 
		{
			stopTimer();
			// Restarting draws current at once, and that is already the next item.
			runTimer(context);
		} 
		else if (action.equalsIgnoreCase(WIDGETDATANULL)) 
		{
			// Shows the fetching state immediately and asks the service (task 3) to reload.
			widgetState=3;
			stopTimer();
			runTimer(context);
			Intent intentRunInServer=new Intent(context,SellelixService.class);
			intentRunInServer.putExtra("StartServiceTask", 3);
			context.startService(intentRunInServer);
		} 
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	public static List<DownListData> getList(Context context)
	{
		if(mDbAdapter==null)
		{
			mDbAdapter=new DBAdapter(context);
		}
		mDbAdapter.open();
		if(installApps!=null)installApps=null;
		installApps=mDbAdapter.getAll(2);
		DownListData[] dld=mDbAdapter.getAll(10);
		mDbAdapter.close();
		if(showlist==null)
			showlist=new ArrayList<DownListData>();
		showlist.clear();
		// State rule: 0 when there are no rows, 2 when every row is filtered out, 1 when at least
		// one row is shown.
		if(dld==null||dld.length==0)
		{
			widgetState=0;
		}
		else
		{
			widgetState=2;
			for(int i=0;i<dld.length;i++){
				if(isShow(dld[i])){
					showlist.add(dld[i]);
					widgetState=1;
				}
			}
		}
		return showlist;
	}
	
	/**
	 * Hides an item when installApps has the same rpack with a version >= the item's. For example,
	 * installed 5 with offered 5 is hidden, and offered 6 is shown. The item is shown when
	 * installApps or rpack is null.
	 */
	public static boolean isShow(DownListData data)
	{
		if(installApps!=null&&data.rpack!=null){
			for(DownListData idata:installApps)
			{
				if(idata.rpack.equals(data.rpack))
				if(idata.rpack.equals(data.rpack)&&idata.version>=data.version)
				{
					return false;
				}
			}
			return true;
			
		}
		return true;
	}
	
	private static RemoteViews updateUI(Context context){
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
			PendingIntent pi3= PendingIntent.getBroadcast(context, 103, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.widget_ad2, pi3);
		}
		else if(widgetState==1)//有数据状态
		{
			DownListData dld;
			// Wraps in both directions: -1 becomes the last index and size becomes 0, so up/down
			// cycle endlessly.
			if(current<0){
				current=showlist.size()-1;
			}
			else if(current>=showlist.size()){
				current=0;
			}
			// If the index is still out of range, fall back to the first item.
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
			rv.setTextViewText(R.id.widget_name, dld.rname);
			rv.setTextViewText(R.id.widget_made, dld.rmade);
			rv.setTextColor(R.id.widget_made, 0xffffff00);
			rv.setTextViewText(R.id.widget_ad, dld.rad);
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
			final DownListData dlds=dld;
			
			// With no icon, the placeholder bt is stored and the download runs on its own thread.
			// This pass keeps the list29 drawable, and the fetched bitmap appears on a later tick.
			if(dld.ricon==null)
			{
				dld.ricon=bt;
				Thread thread=new Thread(new Runnable()
				{
					public void run()
					{
						Connect con=new Connect(1);
						dlds.ricon=con.GetNetBitmap(dlds.riconUrl,context);
					}
				});
				thread.start();
			}
			else
			{
			rv.setImageViewBitmap(R.id.widget_iv, dld.ricon);
			// Only a fetched icon, not the placeholder, is written back under rpack in table 10.
			// Errors here are ignored.
			if(dld.ricon!=bt)
			{
				try{
				showlist.set(current,dld);
				if(mDbAdapter==null)
				{
					mDbAdapter=new DBAdapter(context);	
				}
				mDbAdapter.open();
				mDbAdapter.set(dld.rpack, 10, dld);
				mDbAdapter.close();
				}
				catch(Exception e){}
			}
			}
			
			// Request codes keep the PendingIntents apart. FLAG_UPDATE_CURRENT replaces the
			// extras, so rid matches the item drawn now.
			Intent intent1 = new Intent(context, SellelixService.class);
			intent1.putExtra("StartServiceTask", 6);
			intent1.putExtra("HomePageRid", dld.rid);
			PendingIntent pi1= PendingIntent.getService(context, 101, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.widget_name, pi1);
			rv.setOnClickPendingIntent(R.id.widget_iv, pi1);
			rv.setOnClickPendingIntent(R.id.widget_ad, pi1);
			
			Intent intent2 = new Intent(context, SellelixService.class);
			intent2.putExtra("StartServiceTask", 7);
			intent2.putExtra("HomePageRid", dld.rid);
			PendingIntent pi2= PendingIntent.getService(context, 102, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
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
		   int[] appIds = appWidgetManger.getAppWidgetIds(new ComponentName(context, Widget.class));
		    // Runs only when the last widget instance is gone: it clears the flag, stores "N",
		    // stops the timer and starts service task 5.
		    if (appIds.length <= 0) {
		    	isEnabled=false;
		    	SharedPreferences.Editor dataEditor;
				SharedPreferences dataPreferences=context.getSharedPreferences("setting",0);
				dataEditor=dataPreferences.edit();
				dataEditor.putString("isOpenWidget", "N");
				dataEditor.commit();
				stopTimer();
				Intent intent = new Intent(context, SellelixService.class);
				intent.putExtra("StartServiceTask", 5);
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
		// isEnabled must be true before runTimer, which returns early otherwise. The list is
		// loaded first so the first tick has a state.
		isEnabled=true;
		if(bt==null)
		bt=BitmapFactory.decodeResource(context.getResources(), R.drawable.list29);
		SharedPreferences.Editor dataEditor;
		SharedPreferences dataPreferences=context.getSharedPreferences("setting",0);
		dataEditor=dataPreferences.edit();
		dataEditor.putString("isOpenWidget", "Y");
		dataEditor.commit();		
    	current=0;
		getList(context);
		if(options==null)
		{
		options = new BitmapFactory.Options();
		// 1 KB decode buffer shared by getWidgetIcon.
		options.inTempStorage = new byte[1024];
		}
		Intent intent = new Intent(context, SellelixService.class);
		intent.putExtra("StartServiceTask", 4);
		context.startService(intent);
		runTimer(context);
	}
	
	public static void runTimer(final Context context)
	{
		if(!isEnabled)
		{
			System.out.println("isEnabled_________return");
			return;
		}
		// Only one timer may run; any earlier one is cancelled.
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
				// Only state 1 keeps cycling. Other states draw once and wait for a broadcast to
				// restart the timer.
				if(widgetState!=1)
				{
					if(timer!=null)
					timer.cancel();
				}
				// Advances after drawing, so between ticks current points at the next item.
				current++;
			}
		},0,3000);
	}
	
	private void stopTimer()
	{
		if(timer!=null)
		{
		timer.cancel();
		}
		timer=null;
	}

	@Override
	public void onDisabled(Context context) 
	{
		super.onDisabled(context);
	}
	
	/**
	 * Decodes <icon folder><formatRid(rid)>.png into dld.ricon. Returns null when dld is null or
	 * storage is unavailable.
	 */
	public static Bitmap getWidgetIcon(Context content,DownListData dld)
	{
		Bitmap out=null;
		String folder=getIconPath();
		if(dld!=null&&folder!=null)
		{
			try 
			{
				dld.ricon=BitmapFactory.decodeFile(folder+formatRid(dld.rid)+".png",options);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			out=dld.ricon;
		}
		return out;
	}
	
	public static String getIconPath()
	{
		// Returns null unless external storage is mounted. Creates the folder when it is absent.
		String folder = "/sellelix/Picture/";
		File sdcardPath=Environment.getExternalStorageDirectory();
		try 
		{
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				return null;
			}
			String iConPath=sdcardPath.getPath()+folder;
			File downFilePath=new File(iConPath);
			if(!downFilePath.exists())
			{
				downFilePath.mkdirs();
			}
			 return iConPath;	
		} 
		catch (Exception e) 
		{
			return null;
		}
	}
	
    public static String formatRid(String rid)
    {
    	// Removes ":", "." and "//" so rid can be used as a file name, e.g. "x:1.2" gives "x12".
    	return rid.replaceAll("\\:","").replaceAll("\\.", "").replaceAll("\\/\\/", "");
    }
    
    /**
     * Returns the lowercase extension with its dot, e.g. "a/B.PNG" gives ".png". With no dot,
     * substring(-1) throws and ".jpg" is used.
     */
    public static String getFileExtension(String url) 
	{
		String strFileExtension;
		try 
		{
			strFileExtension= new File(url).getName();
			strFileExtension=strFileExtension.substring(strFileExtension.lastIndexOf(".")).toLowerCase();
		} 
		catch (Exception e) 
		{
			strFileExtension=".jpg";
		}
		return strFileExtension;
	}
}
