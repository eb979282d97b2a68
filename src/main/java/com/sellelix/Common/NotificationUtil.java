/*
 * Posts and cancels status-bar notifications by integer id. The two send methods differ only in
 * whether a tap starts an activity or sends a broadcast. Both attach the title, text and pending
 * intent to the caller's Notification, and both skip a null notification.
 */
package com.sellelix.Common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationUtil {

	public static final int NOTIFICATION_DEFAULT = 0;
	public static final int NOTIFICATION_UPDATE = 1;

	public static void sendActivityNotification(Context context,
			int notificationId, Notification notification, Intent notificationIntent, 
			String notificationShowTitle, String notificationShowText)
	{
		if (notification != null)
		{
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id doubles as the request code. Intent extras do not make
			// PendingIntents distinct, so separate ids keep separate PendingIntents, and
			// FLAG_UPDATE_CURRENT replaces the extras of one that already exists for the same id.
			PendingIntent pendIntent = PendingIntent.getActivity(context,
					notificationId, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, notificationShowTitle, notificationShowText, pendIntent);
			notificationManager.notify(notificationId, notification);
		}
	}

	public static void sendBroadcastNotification(Context context,
			int notificationId, Notification notification,
			Intent notificationIntent, 
			String notificationShowTitle, String notificationShowText)
	{
		if (notification != null)
		{
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent pendIntent = PendingIntent.getBroadcast(context,
					notificationId, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, notificationShowTitle, notificationShowText, pendIntent);
			notificationManager.notify(notificationId, notification);
		}
	}

	/**
	 * Removes the notification posted under the same id by either send method. An id with nothing
	 * showing has no effect.
	 */
	public static void cancelNotification(Context context, int notificationId)
	{
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

}
