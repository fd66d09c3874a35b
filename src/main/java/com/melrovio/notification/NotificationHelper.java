/*
 * Wraps a Context to create the high-importance channel "456" and to build Notification.Builder
 * instances posted to it. Each new helper creates the channel again, and the system manager is
 * fetched once per helper.
 */
package com.melrovio.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.melrovio.R;

public class NotificationHelper extends ContextWrapper {

    NotificationManager manager;

    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationHelper(Context base) {
        super(base);
        // The annotation only informs lint; this runtime check is what keeps createChannel from
        // running below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createChannel();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationChannel channel = new NotificationChannel("456",
                "bestdistibution",
                NotificationManager.IMPORTANCE_HIGH);
        // Lights and vibration take effect only when set before the channel is first created.
        channel.enableLights(true);
        channel.enableVibration(true);
        // PRIVATE shows these notifications on a secure lock screen without their content.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(channel);
    }

    public NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Cancels the notification whose id matches the channel id on every access
        manager.cancel(Integer.parseInt("456"));
        return manager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder buildNotification(String title, String body, PendingIntent contentIntent, Uri sound) {
        // This id must equal the one given in createChannel, or the system does not show the
        // notification.
        return new Notification.Builder(getApplicationContext(), "456")
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(body)
                .setSound(sound)
                .setSmallIcon(R.drawable.app_icon_notification)
                .setAutoCancel(true);
    }

}
