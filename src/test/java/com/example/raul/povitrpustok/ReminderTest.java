/*
 * Checks the reminder chain from start to notification: launching SplashScreen must leave a daily
 * RTC_WAKEUP alarm whose immutable PendingIntent targets Notification_Reciver. The test fires that
 * intent and checks the posted notification's title, text, icon, auto-cancel flag, channel and an
 * immutable tap intent that reopens SplashScreen. It then fires the intent again to check that a
 * second reminder replaces the first rather than stacking.
 */
package com.example.raul.povitrpustok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void startSchedulesDailyReminderThatPostsOneNotification() throws Exception {
        Robolectric.setupActivity(SplashScreen.class);
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Launching the activity schedules exactly one alarm, so the next scheduled alarm is the
        // reminder.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        PendingIntent operation = alarm.operation;
        assertEquals(Notification_Reciver.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());
        assertTrue((shadowOf(operation).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        // Delivers the broadcast as the alarm would. Idling the main looper runs the receiver,
        // which posts the notification.
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver posts under id 100, so the notification is looked up by that id.
        Notification notification = shadowOf(notificationManager).getNotification(100);
        assertEquals("Povitr Pustok", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time to Read the Bible", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.img, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(SplashScreen.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        // From Android 8, a notification posted to a channel that was never created is not shown,
        // so the channel must exist.
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));

        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The second firing posts again under id 100, which replaces the first notification, so
        // the count stays at 1.
        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
    }
}
