/*
 * Posts notifications from the application context that open a given intent when tapped, and
 * removes them. showNotify always uses one fixed ID, so each call replaces the previous
 * notification. showNewNotify uses an ID taken from the clock, so its notifications stack up, and
 * it returns that ID.
 */
package com.meldelin.app.ivycamera.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.R;

public final class NotificationUtil {
	private static final String TAG = NotificationUtil.class.getSimpleName();
	public static final int NOTIFICATION_ID = 19920306;
	public static int count = 0;

	private NotificationUtil() {}

	private static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Cancels only the notification with the fixed ID; notifications posted by showNewNotify stay.
	 */
	public static void clearNotify(Context context) {
		getNotificationManager(context).cancel(NOTIFICATION_ID);
	}

	public static int showNotify(Intent targetIntent, String title, String content) {
		Context context = IPCApplication.getInstance().getApplicationContext();

		// setFlags replaces any flags the caller already set on the intent.
		targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The fixed request code plus FLAG_UPDATE_CURRENT makes each call reuse one PendingIntent
		// and overwrite its extras with this intent's.
		PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);

		notifyBuilder.setSmallIcon(R.drawable.ic_launcher);
		notifyBuilder.setContentTitle(title);
		notifyBuilder.setContentText(content);
		notifyBuilder.setAutoCancel(true); // clicked dismiss
		notifyBuilder.setWhen(System.currentTimeMillis());
		notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
		notifyBuilder.setContentIntent(contentIntent);

		Notification noti = notifyBuilder.getNotification();

		getNotificationManager(context).notify(NOTIFICATION_ID, noti);

		return NOTIFICATION_ID;
	}
	
	public static int showNewNotify(Intent targetIntent, String title, String content) {
		// The cast keeps the low 32 bits of the millisecond clock, so the ID may be negative. Two
		// calls in the same millisecond get the same ID, and the second replaces the first.
		int notifyID = (int)System.currentTimeMillis();
		Context context = IPCApplication.getInstance().getApplicationContext();

		targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Using notifyID as the request code gives each notification its own PendingIntent, so a
		// newer call does not overwrite an older one's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notifyID, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);

		notifyBuilder.setSmallIcon(R.drawable.ic_launcher);
		notifyBuilder.setContentTitle(title);
		notifyBuilder.setContentText(content);
		notifyBuilder.setAutoCancel(true); // clicked dismiss
		notifyBuilder.setWhen(System.currentTimeMillis());
		notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
		notifyBuilder.setContentIntent(contentIntent);

		Notification noti = notifyBuilder.getNotification();

		getNotificationManager(context).notify(notifyID, noti);

		return notifyID;
	}
}
