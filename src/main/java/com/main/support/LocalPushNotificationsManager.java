package com.main.support;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.talvetro.doomwatch.gp.R;

/**
 * Local push: schedules a notification with AlarmManager, and as the receiver the alarm is sent to
 * (declared in the manifest) posts it.
 */
public class LocalPushNotificationsManager extends BroadcastReceiver {
	private static final String CHANNEL_ID = "local_push";
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_TEXT = "text";

	/** The application context of the last schedule, which stopNotificationsService cancels. */
	private static Context sContext;

	/**
	 * Shows a notification with the title and text after interval seconds, and again every
	 * interval seconds when repeat is true. A new schedule replaces the one before it.
	 */
	public static void sendPushNotification(Context context, String text, int interval, boolean repeat, String title, String last) {
		sContext = context.getApplicationContext();
		Intent intent = new Intent(sContext, LocalPushNotificationsManager.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_TEXT, text);
		long intervalMillis = interval * 1000L;
		long triggerAt = SystemClock.elapsedRealtime() + intervalMillis;
		AlarmManager alarmManager = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
		if (repeat) {
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, intervalMillis, pendingIntent(intent));
		} else {
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent(intent));
		}
	}

	/** Cancels the scheduled notification, if any. */
	public static void stopNotificationsService() {
		if (sContext == null)
			return;
		PendingIntent pi = pendingIntent(new Intent(sContext, LocalPushNotificationsManager.class));
		((AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
		pi.cancel();
	}

	private static PendingIntent pendingIntent(Intent intent) {
		return PendingIntent.getBroadcast(sContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(intent.getStringExtra(EXTRA_TITLE))
				.setContentText(intent.getStringExtra(EXTRA_TEXT))
				.setAutoCancel(true);
		if (launch != null)
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		manager.notify(1, builder.build());
	}
}
