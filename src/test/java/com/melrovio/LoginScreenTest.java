/*
 * Drives the sign-in screen through phone sign-in with an SMS code, the resend countdown, and
 * Google sign-in. registered seeds the two documents a phone login reads: the phone index entry
 * pointing at a uid, and the distributor record under that uid. The uid is derived from the
 * dialled number, so it matches the user that code verification signs in. Success means MainMenu
 * is the next started activity, the session fields are copied into online_user and a token
 * document exists. Failure means a toast text, no started activity and no signed-in user.
 */
package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends TestSupport {

    private LoginScreen open() {
        Intent intent = new Intent(context, LoginScreen.class).putExtra("pays", "Togo");
        return Robolectric.buildActivity(LoginScreen.class, intent).setup().get();
    }

    /**
     * Types the number and taps connect; idle lets the phone lookup and the SMS request finish
     * before the caller asserts.
     */
    private void typeAndConnect(LoginScreen activity, String phone) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.tv_connection).performClick();
        idle();
    }

    private void enterCode(LoginScreen activity, String code) {
        ((EditText) activity.findViewById(R.id.et_codeVerification)).setText(code);
        activity.findViewById(R.id.cv_valider).performClick();
        idle();
    }

    private String registered() {
        // The uid comes from the international form, +228 followed by the local number, which is
        // what the screen dials.
        String uid = FirebaseAuth.uidForPhone("+22890000001");
        put("Togo/UserPhone/List/90000001", "phone", "90000001", "uid", uid);
        put("Togo/Distributeur/List/" + uid, "nom", "Ama", "nomCode", "Kofi", "code", "K01", "payement", "90000002");
        return uid;
    }

    @Test
    public void phoneSignInOpensMainMenuWithTheSavedSession() {
        registered();
        LoginScreen activity = open();
        // The country is shown as its dial prefix next to the number field.
        assertEquals("+228", ((TextView) activity.findViewById(R.id.tv_index)).getText().toString());
        typeAndConnect(activity, "90000001");
        enterCode(activity, smsCode());

        assertEquals(MainMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = context.getSharedPreferences("online_user", Context.MODE_PRIVATE);
        assertEquals("Ama", prefs.getString("nom", null));
        assertEquals("90000001", prefs.getString("phone", null));
        // payement is copied from the distributor record; this screen never asks for it.
        assertEquals("90000002", prefs.getString("payement", null));
        assertEquals("Users", prefs.getString("autoLogin", null));
        assertTrue(get("Togo/Token/Users/90000001").containsKey("token"));
    }

    @Test
    public void phoneSignInRefusesAnEmptyOrUnknownNumberAndAWrongCode() {
        registered();
        LoginScreen activity = open();
        // An empty field is refused before any lookup.
        typeAndConnect(activity, "");
        assertEquals("Veuillez renseigner votre numéro...", toast());
        // An unknown number is refused at lookup, and the connect button stays visible for another
        // try.
        typeAndConnect(activity, "91111111");
        assertEquals("Ce numéro de téléphone n'existe pas chez nous...", toast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_connection).getVisibility());

        // A number the SMS service refuses: the field and the button come back for a retry.
        put("Togo/UserPhone/List/9000-0001", "phone", "9000-0001");
        typeAndConnect(activity, "9000-0001");
        assertEquals("Numéro incorrect", toast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_connection).getVisibility());
        assertTrue(activity.findViewById(R.id.et_phone).isEnabled());

        typeAndConnect(activity, "90000001");
        String code = smsCode();
        // Picks whichever of two six-digit codes differs from the one sent, so the entry is always
        // wrong.
        enterCode(activity, code.equals("000000") ? "111111" : "000000");
        assertTrue(toast().startsWith("Le code de vérification est incorecte"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A wrong code leaves nobody signed in and no screen opened.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void codeCanBeSentAgainAfterEachCountdown() {
        registered();
        LoginScreen activity = open();
        typeAndConnect(activity, "90000001");
        View resend = activity.findViewById(R.id.cv_renvoyer);
        // Resend stays hidden until the first countdown ends.
        assertEquals(View.GONE, resend.getVisibility());
        for (int sent = 2; sent <= 3; sent++) {
            // Each pass waits 61 seconds, past the countdown, resends, and expects one more logged
            // SMS request; the first send came from typeAndConnect, so the count reads 2 and then
            // 3.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals(View.VISIBLE, resend.getVisibility());
            assertEquals("Renvoyer", ((TextView) activity.findViewById(R.id.tv_renvoyer)).getText().toString());
            // performClick() runs the listener even on a disabled card, where a finger does nothing.
            assertTrue(resend.isEnabled());
            resend.performClick();
            idle();
            assertEquals(sent, ShadowLog.getLogsForTag("PhoneAuthProvider").size());
        }
        // The code read after both resends still signs in.
        enterCode(activity, smsCode());
        assertEquals(MainMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleSignInOpensMainMenuForAnExistingDistributor() {
        // A Google account needs only the distributor record under its uid; no phone index entry
        // is seeded.
        put("Togo/Distributeur/List/g-42", "nom", "Kossi", "nomCode", "Kofi", "code", "K01", "payement", "93000000");
        LoginScreen activity = open();
        activity.findViewById(R.id.cv_google).performClick();
        pickGoogleAccount(activity, googleResult("g-42", "kossi@example.com", "Kossi"));

        assertEquals(MainMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = context.getSharedPreferences("online_user", Context.MODE_PRIVATE);
        assertEquals("Kossi", prefs.getString("nom", null));
        // For a Google account the session phone comes from the record's payement field.
        assertEquals("93000000", prefs.getString("phone", null));
    }

    @Test
    public void googleSignInRefusesAnUnknownAccount() {
        LoginScreen activity = open();
        activity.findViewById(R.id.cv_google).performClick();
        pickGoogleAccount(activity, googleResult("g-unknown", "x@example.com", "X"));
        assertEquals("Votre compte n'existe pas dans la base de données...", toast());
        // A refused account leaves the user on the login screen.
        assertFalse(activity.isFinishing());
    }
}
