/*
 * Adds the NovoKorar fragment as the activity's content on first creation, then on every start
 * schedules a repeating RTC_WAKEUP alarm that broadcasts to Notification_Reciver once a day, first
 * firing one day after the start.
 */
package com.example.raul.povitrpustok;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The launcher activity and the reminder's tap target. It shows the NovoKorar reader and schedules
 * the daily reading reminder.
 */
public class SplashScreen extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreate the fragment manager restores the reader itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NovoKorar()).commit();
        }
        // FLAG_UPDATE_CURRENT reuses one PendingIntent, so each start replaces the alarm. Android 12
        // requires a mutability flag.
        Intent intent = new Intent(getApplicationContext(), Notification_Reciver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Because the first trigger is a full interval away, launching the app never fires a
        // reminder at once. From API 19 on, setRepeating is inexact, so the system may shift each
        // daily delivery.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
