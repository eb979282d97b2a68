/*
 * Turns a MessageData into something the user sees. The message fields fill a DialogActivity
 * intent. A type starting with "POP" opens that dialog at once, and a type starting with "SYS"
 * posts it as a status-bar notification through NotificationUtil, with the same intent behind the
 * tap. The no-argument overload takes the single pending message held in PageData.mMessage, checks
 * PageData's update flags first, and clears the message after dispatch. toMessagePage maps a
 * message type to the screen or download it leads to.
 */
package com.sellelix.Common;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sellelix.Data.ManagerData;
import com.sellelix.Data.MessageData;
import com.sellelix.Data.PageData;
import com.sellelix.DialogActivity;
import com.sellelix.ProductDetail;
import com.sellelix.ProductsList;
import com.sellelix.R;

import java.util.HashMap;

public class MessageUtil {

	public static boolean isMainTabShow = false;
	
	/**
	 * Keys "1" to "22" map to string and drawable resources, and the initial capacity of 22
	 * matches the number of entries put below.
	 */
	static HashMap<String, Integer> tab_text = new HashMap<String, Integer>(22);
	static HashMap<String, Integer> tab_icon = new HashMap<String, Integer>(22);
	/**
	 * Only keys "11" to "15" have dialog icons, so any other msg.icon makes get return null and
	 * the "icon" extra below is then null.
	 */
	static HashMap<String, Integer> dialog_icon = new HashMap<String, Integer>(5);
	static {
		tab_text.put("1", R.string.f01);
		tab_text.put("2", R.string.f02);
		tab_text.put("3", R.string.f03);
		tab_text.put("4", R.string.f04);
		tab_text.put("5", R.string.f05);
		tab_text.put("6", R.string.f06);
		tab_text.put("7", R.string.f07);
		tab_text.put("8", R.string.f08);
		tab_text.put("9", R.string.f09);
		tab_text.put("10", R.string.f10);
		tab_text.put("11", R.string.f11);
		tab_text.put("12", R.string.f12);
		tab_text.put("13", R.string.f13);
		tab_text.put("14", R.string.f14);
		tab_text.put("15", R.string.f15);
		tab_text.put("16", R.string.f16);
		tab_text.put("17", R.string.f17);
		tab_text.put("18", R.string.f18);
		tab_text.put("19", R.string.f19);
		tab_text.put("20", R.string.f20);
		tab_text.put("21", R.string.f21);
		tab_text.put("22", R.string.f22);

		tab_icon.put("1", R.drawable.f01);
		tab_icon.put("2", R.drawable.f02);
		tab_icon.put("3", R.drawable.f03);
		tab_icon.put("4", R.drawable.f04);
		tab_icon.put("5", R.drawable.f05);
		tab_icon.put("6", R.drawable.f06);
		tab_icon.put("7", R.drawable.f07);
		tab_icon.put("8", R.drawable.f08);
		tab_icon.put("9", R.drawable.f09);
		tab_icon.put("10", R.drawable.f10);
		tab_icon.put("11", R.drawable.f11);
		tab_icon.put("12", R.drawable.f12);
		tab_icon.put("13", R.drawable.f13);
		tab_icon.put("14", R.drawable.f14);
		tab_icon.put("15", R.drawable.f15);
		tab_icon.put("16", R.drawable.f16);
		tab_icon.put("17", R.drawable.f17);
		tab_icon.put("18", R.drawable.f18);
		tab_icon.put("19", R.drawable.f19);
		tab_icon.put("20", R.drawable.f20);
		tab_icon.put("21", R.drawable.f21);
		tab_icon.put("22", R.drawable.f22);

		dialog_icon.put("11", R.drawable.ic_notification_11);
		dialog_icon.put("12", R.drawable.ic_notification_12);
		dialog_icon.put("13", R.drawable.ic_notification_13);
		dialog_icon.put("14", R.drawable.ic_notification_14);
		dialog_icon.put("15", R.drawable.ic_notification_15);
	}

	private static MessageData getMessage(){
		return PageData.mMessage;
	}
	
	private static boolean hasMessage(){
		return PageData.mMessage != null;
	}


	public static synchronized void handleMessage(Context context,
			MessageData msg)
	{
		if (msg == null || msg.type == null)
			return;

		Intent intent = new Intent(context, DialogActivity.class);

		// Needed because the given context may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("type", 4);
		intent.putExtra("title", msg.name);
		intent.putExtra("content", msg.content);
		intent.putExtra("icon", dialog_icon.get(msg.icon));
		intent.putExtra("type_msg", msg.type);
		intent.putExtra("value", msg.value);
		intent.putExtra("param", msg.param);
		intent.putExtra("buttonName", msg.buttonName);
		intent.putExtra("statisticparam", msg.statisticparam);
		intent.putExtra("msg", msg);

		// A type with neither prefix builds the intent but does nothing with it.
		if (msg.type.startsWith("POP"))
		{
			context.startActivity(intent);
		}
		else if (msg.type.startsWith("SYS"))
		{
			handleNotificationMessage(context, msg, intent);
		}
		
	}

	/**
	 * Works like handleMessage(Context, MessageData) except that FLAG_ACTIVITY_NEW_TASK is not
	 * set, so for POP types the context must be an Activity. Both methods are static synchronized
	 * on the class, so they never run at the same time.
	 */
	public static synchronized void handleMessage1(Context context,
			MessageData msg)
	{
		if (msg == null || msg.type == null)
			return;

		Intent intent = new Intent(context, DialogActivity.class);

		intent.putExtra("type", 4);
		intent.putExtra("title", msg.name);
		intent.putExtra("content", msg.content);
		intent.putExtra("icon", dialog_icon.get(msg.icon));
		intent.putExtra("type_msg", msg.type);
		intent.putExtra("value", msg.value);
		intent.putExtra("param", msg.param);
		intent.putExtra("buttonName", msg.buttonName);
		intent.putExtra("statisticparam", msg.statisticparam);
		intent.putExtra("msg", msg);

		if (msg.type.startsWith("POP"))
		{
			context.startActivity(intent);
		}
		else if (msg.type.startsWith("SYS"))
		{
			handleNotificationMessage(context, msg, intent);
		}
	}

	public static void handleMessage(Context context)
	{
		// A pending message is shown only when no update is pending or isCancleUpdate is set. The
		// cancel flag is reset so it covers one message only, and mMessage is cleared afterwards
		// so the same message is not shown twice.
		if (hasMessage() && (!PageData.hasUpdate || PageData.isCancleUpdate))
		{
		    PageData.isCancleUpdate = false;
			MessageData msg = getMessage();
			handleMessage(context, msg);
			PageData.mMessage = null;
		}
	}

	

	/**
	 * For this path, an msg.icon outside "11" to "15" falls back to the application icon.
	 * msg.id must be non-null because its hash becomes the notification id.
	 */
	public static void handleNotificationMessage(Context context,
			MessageData msg, Intent intent)
	{
		Notification notification = new Notification();

		Integer icon = dialog_icon.get(msg.icon);
		notification.icon = icon != null ? icon : context.getApplicationInfo().icon;
		notification.tickerText = msg.name;
		// Plays the default sound, and FLAG_AUTO_CANCEL removes the notification once it is
		// tapped.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The id is msg.id.hashCode(), so a later message with the same id replaces the earlier
		// notification instead of adding a second one.
		NotificationUtil.sendActivityNotification(context, msg.id.hashCode(),
				notification, intent, msg.name, msg.content);
	}

	/**
	 * msg must be non-null. Types are matched exactly, so any type outside the six listed does
	 * nothing. No NEW_TASK flag is set here, so the context should be an Activity.
	 */
	public static void toMessagePage(Context context, MessageData msg)
	{
		if ("POP_RESDETAIL".equals(msg.type)
				|| "SYS_RESDETAIL".equals(msg.type))
		{
			Intent intent = new Intent(context, ProductDetail.class);
			// Here param carries the product id, while the list branch reads value as the tab id
			// and param as the title.
			intent.putExtra("product_id", msg.param);
			intent.putExtra("statisticparam", msg.statisticparam);
			context.startActivity(intent);
		}
		else if ("POP_RESLIST".equals(msg.type)
				|| "SYS_RESLIST".equals(msg.type))
		{
			Intent intent = new Intent(context, ProductsList.class);
			intent.putExtra("action", "serlist");
			intent.putExtra("tabId", msg.value);
			intent.putExtra("title", msg.param);
			context.startActivity(intent);
		}
		else if ("POP_OPENAPP".equals(msg.type)
				|| "SYS_OPENAPP".equals(msg.type))
		{
			Toast.makeText(context, "无法打开该应用，已为您加载到下载列表", Toast.LENGTH_SHORT).show();
			// Builds a download entry from msg.res, clears isUpdateData, and queues it. The toast
			// appears before the download is added.
			ManagerData md = ManagerUtil.getManagerData(msg.res);
			md.isUpdateData = false;
			ManagerUtil.addDownload(md, null);
		}
	}

}
