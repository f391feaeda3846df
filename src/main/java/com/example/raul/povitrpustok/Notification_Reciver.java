/*
 * When a broadcast arrives, posts a reminder notification that opens SplashScreen when tapped. It
 * builds a PendingIntent for the splash activity and registers the "reminder" channel on Android 8
 * and later. It then builds the notification and posts it with id 100, so a later broadcast
 * replaces the one already shown instead of stacking a second.
 */
package com.example.raul.povitrpustok;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class Notification_Reciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used both for the system service and as the context of the
        // PendingIntent.
        Context appContext = context.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent splashIntent = new Intent(appContext,SplashScreen.class);
        // If SplashScreen is already in the task, the activities above it are closed and it is
        // brought forward instead of a new copy being stacked.
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 100 with FLAG_UPDATE_CURRENT makes each broadcast reuse and refresh one
        // PendingIntent rather than adding another. Android 12 requires a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext,100,splashIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // From Android 8 a notification shows only through a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists changes nothing harmful, so it can be
            // repeated on every broadcast.
            notificationManager.createNotificationChannel(new NotificationChannel("reminder", "Reading reminder", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "reminder");

        Notification notification = builder.setSmallIcon(R.drawable.img).setContentTitle("Povitr Pustok")
                .setContentText("Time to Read the Bible")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        notificationManager.notify(100,notification);
    }
}
