/*
 * Turns incoming Firebase Cloud Messaging data messages into notifications that open MainMenu.
 * From Android O it uses a channel-based builder, and below that a compat builder; both read the
 * data keys title and message. Refreshed registration tokens are written to Firestore under the
 * current Session.user's country and phone.
 */
package com.melrovio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.melrovio.MainMenu;
import com.melrovio.R;
import com.melrovio.util.Session;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessaging extends FirebaseMessagingService {

    /**
     * Set once in the constructor and used only by saveToken.
     */
    FirebaseFirestore firestore;

    public MyFirebaseMessaging() {
        FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
    }

    /**
     * Path below Android O: a NotificationCompat builder with no channel; absent title or message
     * keys leave those texts null.
     */
    private void showLegacyNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body = data.get("message");
        Intent intent = new Intent(this, MainMenu.class);
        // CLEAR_TOP brings an existing MainMenu forward and drops the activities above it, instead
        // of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification's own id is the request code, so each notification gets its own
        // one-shot PendingIntent and tapping one leaves the others working.
        int id = new Random().nextInt();
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.app_icon_notification);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setSound(sound);
        builder.setContentIntent(contentIntent);
        // Random ids can repeat; a repeated id replaces the earlier notification rather than
        // adding a new one.
        notificationManager.notify(id, builder.build());
    }

    /**
     * Android O path: NotificationHelper's constructor creates the channel before
     * buildNotification ties the notification to it.
     */
    private void showChannelNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body = data.get("message");
        Intent intent = new Intent(this, MainMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = new Random().nextInt();
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationHelper helper = new NotificationHelper(this);
        Notification.Builder builder = helper.buildNotification(title, body, contentIntent, sound);
        helper.getManager().notify(id, builder.build());
    }

    /**
     * Writes {token: <token>} at <pays>/Token/Users/<phone>; set overwrites the whole document,
     * and the returned task is not awaited.
     */
    private void saveToken(String token) {
        Map<String, Object> tokenMap = new HashMap<>();
        tokenMap.put("token", token);
        firestore.collection(Session.user.getPays()).document("Token").collection("Users").document(Session.user.getPhone())
                .set(tokenMap);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // An empty data map still posts a notification, with null title and text.
        if (remoteMessage.getData() != null) {
            // Notification channels are only available from Android O
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                showChannelNotification(remoteMessage);
            }else{
                showLegacyNotification(remoteMessage);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The Firestore path needs the user's country and phone, so without a session user the
        // token is not saved.
        if (Session.user != null) {
            saveToken(token);
        }
    }
}
