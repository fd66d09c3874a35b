package com.melrovio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.g_2;

import com.melrovio.MainMenu;
import com.melrovio.R;
import com.melrovio.util.Session;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.n;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Receives push messages and token refreshes, showing messages as notifications and storing the
 * token per user.
 */
public class MyFirebaseMessaging extends FirebaseMessagingService {

    n firestore;

    public MyFirebaseMessaging() {
        FirebaseAuth.getInstance();
        firestore = n.g();
    }

    /**
     * Used below Android O: no channel is needed, and only title and message from the data map
     * reach the notification.
     */
    private void showLegacyNotification(com.google.firebase.messaging.c_2 remoteMessage) {
        Map<String, String> data = remoteMessage.e();
        String title = data.get("title");
        String link = data.get("type");
        String image = data.get("target");
        String body = data.get("message");
        String reciever = data.get("role");
        Intent intent = new Intent(this, MainMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT makes every notification share one PendingIntent slot
        // that can be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        g_2.e_2 builder = new g_2.e_2(this);
        builder.f(true);
        builder.q(R.drawable.app_icon_notification);
        builder.k(title);
        builder.j(body);
        builder.r(sound);
        builder.i(contentIntent);
        // A random id keeps each message as its own notification instead of replacing the previous
        // one; collisions are possible but rare.
        notificationManager.notify(new Random().nextInt(), builder.b());
    }

    /**
     * Used from Android O on, where the notification must name a channel that NotificationHelper
     * creates.
     */
    private void showChannelNotification(com.google.firebase.messaging.c_2 remoteMessage) {
        Map<String, String> data = remoteMessage.e();
        String title = data.get("title");
        String link = data.get("type");
        String image = data.get("target");
        String body = data.get("message");
        String reciever = data.get("role");
        Intent intent = new Intent(this, MainMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationHelper helper = new NotificationHelper(this);
        Notification.Builder builder = helper.buildNotification(title, body, contentIntent, sound);
        // Random id, so separate messages stack instead of overwriting each other.
        helper.getManager().notify(new Random().nextInt(), builder.build());
    }

    /**
     * Stores the token under the user's country and phone; Session.user must be non-null when this
     * runs.
     */
    private void saveToken(String token) {
        Map<String, Object> tokenMap = new HashMap<>();
        tokenMap.put("token", token);
        firestore.b(Session.user.getPays()).J("Token").c("Users").J(Session.user.getPhone())
                .p(tokenMap);
    }

    @Override
    public void i(com.google.firebase.messaging.c_2 remoteMessage) {
        super.i(remoteMessage);

        String receiver = remoteMessage.e().get("reciever");

        // Build is checked per message because the channel API exists only on Android O and later.
        if (remoteMessage.e() != null) {
            // Notification channels are only available from Android O
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                showChannelNotification(remoteMessage);
            }else{
                showLegacyNotification(remoteMessage);
            }
        }
    }

    @Override
    public void k(String token) {
        super.k(token);
        // Without a logged-in user there is no path to write to, so the token is not saved.
        if (Session.user != null) {
            saveToken(token);
        }
    }
}
