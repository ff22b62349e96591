/*
 * Checks local push scheduling through MainActivity.addPush and removePush, which go through
 * AlarmManager, and checks GCM registration, using Robolectric's alarm and notification shadows.
 * Firing an alarm and then idling the main looper delivers the broadcast to the receiver that
 * posts the notification.
 */
package com.main.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private MainActivity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void addPushShowsTheNotificationOnceAfterTheInterval() {
		activity.addPush("Come back", 60, false);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// 60 seconds becomes 60000 ms after the current elapsed time, and an interval of 0 marks a
		// one-shot alarm.
		assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());
		assertEquals(0, alarm.getIntervalMs());

		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification text is the one passed to addPush, while the title is Doomwatch.
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Doomwatch", shown.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void repeatedPushRepeatsAndRemovePushCancelsIt() {
		activity.addPush("Daily reward", 60, true);
		assertEquals(60000, alarms.peekNextScheduledAlarm().getIntervalMs());
		// removePush cancels the repeating alarm and leaves none scheduled.
		activity.removePush();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void registGcmBroadcastsTheRegistrationIdToItsReceiver() {
		activity.registGCM("1234");
		// Idling the main looper delivers the "gcm" broadcast to its receiver, which logs the id
		// exactly once.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestSupport.logs("GCMBroadcastReceiver", "registrationId=1234:") == 1);
	}
}
