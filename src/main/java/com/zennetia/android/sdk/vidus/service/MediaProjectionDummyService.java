/*
 * Runs as a foreground service that only shows a low-importance notification. From API 26 on, it
 * first creates a notification channel, which is required there, and builds the notification on
 * that channel. Below API 26 it uses the older Builder without a channel. Binding is not
 * supported.
 */
package com.zennetia.android.sdk.vidus.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * The foreground service that a media projection needs from API 29 on. It only keeps a
 * notification up while the workflow runs.
 */
public class MediaProjectionDummyService extends Service {
    private static final String CHANNEL_ID = "vidus_screen_capture";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Creating a channel that already exists has no effect, so repeated start commands are
            // harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen capture", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle("Video verification")
                .setContentText("Recording in progress")
                .setSmallIcon(android.R.drawable.presence_video_online)
                .build();
        // Notification id 1 is used; a later startForeground with the same id updates the same
        // notification.
        startForeground(1, notification);
        // START_NOT_STICKY: if the system kills the service, it is not recreated until it is
        // started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
