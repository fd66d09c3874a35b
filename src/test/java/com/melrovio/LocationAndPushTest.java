/*
 * Covers the location screen and the messaging service. The location screen is fed either by a
 * shared geo link or by the order form. A shared location and its customer name pass through the
 * online_user preferences: the naming dialog writes geo and geoNom, and later screens read them
 * back from there. The push test reads posted notifications from the notification manager shadow,
 * taps each one, and checks the token document written after onNewToken.
 */
package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.melrovio.notification.MyFirebaseMessaging;
import com.melrovio.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationAndPushTest extends TestSupport {

    private MainLocationGet open(Intent intent) {
        return Robolectric.buildActivity(MainLocationGet.class, intent).setup().get();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("online_user", Context.MODE_PRIVATE);
    }

    @Test
    public void aSharedLocationIsStoredUnderTheCustomerName() {
        // A geo view intent, the form a shared location arrives in, opens the naming dialog
        // straight away.
        MainLocationGet activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:6.13,1.22")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cv_save).performClick();
        // Saving with an empty name is refused before anything is stored.
        assertEquals("Veuillez renseigner le nom du client...", toast());
        // The name is typed with spaces around it; the stored and displayed value is trimmed to
        // the bare name.
        type(dialog.getWindow().getDecorView(), R.id.et_nom, " Yao ");
        dialog.findViewById(R.id.cv_save).performClick();
        assertEquals("Yao", prefs().getString("geoNom", null));
        assertEquals("geo:6.13,1.22", prefs().getString("geo", null));
        assertEquals("Yao", text(activity.getWindow().getDecorView(), R.id.tv_text1));
    }

    @Test
    public void locationScreenReportsWhatIsStoredAndHandsItToTheOrder() {
        // With the check extra the screen only reports what is stored; without it, it acts as the
        // picker the order form launches.
        Intent check = new Intent(context, MainLocationGet.class).putExtra("check", true);
        assertEquals("Aucune localisation. Veuillez cliquer sur une localisation dans whatsapp pour l'enrégistrer",
                text(open(check).getWindow().getDecorView(), R.id.tv_text3));
        MainLocationGet pick = open(new Intent(context, MainLocationGet.class));
        // With nothing stored the pick card is hidden, so an empty location cannot be handed back.
        assertEquals(View.GONE, pick.findViewById(R.id.cv_pick).getVisibility());
        assertTrue(text(pick.getWindow().getDecorView(), R.id.tv_text3).startsWith("Veuillez enrégistré la localisation"));

        // commit() writes synchronously, so screens opened right after read the stored location.
        prefs().edit().putString("geo", "geo:6.13,1.22").putString("geoNom", "Yao").commit();
        MainLocationGet checked = open(check);
        assertEquals("Yao", text(checked.getWindow().getDecorView(), R.id.tv_text1));
        assertEquals("Localisation enrégistrée, veuillez passer une commande pour l'utiliser", text(checked.getWindow().getDecorView(), R.id.tv_text3));
        pick = open(new Intent(context, MainLocationGet.class));
        pick.findViewById(R.id.cv_pick).performClick();
        // Picking returns RESULT_OK and closes the screen; the caller then reads the location from
        // the preferences, not from the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertTrue(pick.isFinishing());
    }

    @Test
    public void aPushBecomesANotificationAndANewTokenIsSaved() {
        signedIn();
        MyFirebaseMessaging service = Robolectric.buildService(MyFirebaseMessaging.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Commande");
        data.put("message", "Votre commande est livrée");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification is posted on the fixed channel id the service uses.
        assertEquals("456", notification.getChannelId());
        assertEquals("Commande", shadowOf(notification).getContentTitle().toString());
        assertEquals("Votre commande est livrée", shadowOf(notification).getContentText().toString());
        // Each notification opens the app once, whichever is tapped first.
        service.onMessageReceived(new RemoteMessage(data));
        // Two pushes with the same data yield two separate notifications.
        java.util.List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification each : shown) {
            try {
                // send() throws CanceledException for a cancelled pending intent, which would mean
                // tapping one notification had disabled the other.
                each.contentIntent.send();
            } catch (android.app.PendingIntent.CanceledException e) {
                throw new AssertionError("a tapped notification did nothing", e);
            }
        }

        // Personnel data is loaded before onNewToken; the new token then replaces the stored one
        // under the signed-in user's phone key.
        AppUtils.loadPersonnel(context);
        service.onNewToken("token-2");
        idle();
        assertEquals("token-2", get("Togo/Token/Users/90000001").get("token"));
    }
}
