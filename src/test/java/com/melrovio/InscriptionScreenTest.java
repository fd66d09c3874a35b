/*
 * Drives the registration screen under Robolectric through its two sign-up paths: a phone number
 * confirmed by SMS code, and a Google account reached through a dialog asking for the inscription
 * ID and a payment number. Each test seeds the database with put, opens the screen with the
 * country extra, fills fields through fill or googleDialog, and waits with idle. It then checks
 * the written documents, the online_user preferences, the token entry and the next started
 * activity. The validation test reuses one activity and reads the latest toast after each attempt,
 * so the order of its attempts mirrors the order of the screen's checks.
 */
package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InscriptionScreenTest extends TestSupport {

    /**
     * The country extra matches the Togo prefix used by every seeded and checked path; setup()
     * runs create, start and resume so the views exist before fill touches them.
     */
    private InscriptionScreen open() {
        Intent intent = new Intent(context, InscriptionScreen.class).putExtra("pays", "Togo");
        return Robolectric.buildActivity(InscriptionScreen.class, intent).setup().get();
    }

    private static void fill(InscriptionScreen a, String id, String nom, String phone, String payement) {
        ((EditText) a.findViewById(R.id.et_code)).setText(id);
        ((EditText) a.findViewById(R.id.et_nom)).setText(nom);
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_payement)).setText(payement);
        // The click starts validation and lookup; idle() lets the queued asynchronous work finish
        // before the caller asserts.
        a.findViewById(R.id.tv_connection).performClick();
        idle();
    }

    @Test
    public void phoneRegistrationWritesTheDistributorAndOpensMainMenu() {
        // An inscription ID document must exist before registering; its nom and phone fields are
        // expected back on the new distributor as nomCode and code.
        put("Togo/Code/List/INS-1", "nom", "Kofi", "phone", "K01");
        InscriptionScreen activity = open();
        // The spaced number shows normalisation: the digits become the index key 90000009, and the
        // auth uid is derived from the dialled form +22890000009.
        fill(activity, "INS-1", "Afi", "90 00 00 09", "90000010");
        ((EditText) activity.findViewById(R.id.et_codeVerification)).setText(smsCode());
        activity.findViewById(R.id.cv_valider).performClick();
        idle();

        assertEquals(MainMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String uid = FirebaseAuth.uidForPhone("+22890000009");
        assertEquals(uid, get("Togo/UserPhone/List/90000009").get("uid"));
        Map<String, Object> user = get("Togo/Distributeur/List/" + uid);
        assertEquals("Afi", user.get("nom"));
        assertEquals("Kofi", user.get("nomCode"));
        assertEquals("K01", user.get("code"));
        assertEquals("90000010", user.get("payement"));
        // A new distributor starts with cx at zero, read back as a long.
        assertEquals(0L, user.get("cx"));
        SharedPreferences prefs = context.getSharedPreferences("online_user", Context.MODE_PRIVATE);
        assertEquals("90000009", prefs.getString("phone", null));
        assertEquals("Users", prefs.getString("autoLogin", null));
        assertTrue(get("Togo/Token/Users/90000009").containsKey("token"));
    }

    @Test
    public void phoneRegistrationChecksFieldsInOrderThenPhoneThenInscriptionId() {
        // Seeds an existing phone index entry so the duplicate-number check has something to hit.
        put("Togo/UserPhone/List/90000001", "phone", "90000001");
        InscriptionScreen activity = open();
        fill(activity, "", "", "", "");
        assertEquals("Veuillez renseigner l'ID d'inscription...", toast());
        fill(activity, "INS-1", "", "", "");
        assertEquals("Veuillez renseigner votre nom d'utilisateur...", toast());
        fill(activity, "INS-1", "Afi", "", "");
        assertEquals("Veuillez renseigner votre numéro de téléphone...", toast());
        fill(activity, "INS-1", "Afi", "90000009", "");
        assertEquals("Veuillez renseigner votre numéro de payement...", toast());
        // With every field filled, the taken number is reported before the inscription ID is
        // looked up; the next attempt switches to a free number so the unknown ID is what fails.
        fill(activity, "INS-1", "Afi", "90000001", "90000010");
        assertEquals("Ce numéro de téléphone existe déja...", toast());
        fill(activity, "INS-404", "Afi", "90000009", "90000010");
        assertEquals("Inscription ID incorrect...", toast());

        // Seeding the ID now lets the flow reach the SMS step with the same activity.
        put("Togo/Code/List/INS-1", "nom", "Kofi", "phone", "K01");
        fill(activity, "INS-1", "Afi", "90000009", "90000010");
        String code = smsCode();
        ((EditText) activity.findViewById(R.id.et_codeVerification)).setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.cv_valider).performClick();
        idle();
        assertTrue(toast().startsWith("Le code de vérification est incorecte"));
        // A wrong code writes nothing: no phone index entry and no auto-login flag.
        assertEquals(null, get("Togo/UserPhone/List/90000009"));
        assertEquals(null, context.getSharedPreferences("online_user", Context.MODE_PRIVATE).getString("autoLogin", null));
    }

    /**
     * Opens the Google dialog, fills the ID and payment number, submits, and returns the dialog so
     * callers can check whether it closed.
     */
    private static Dialog googleDialog(InscriptionScreen activity, String id, String payement) {
        activity.findViewById(R.id.cv_google).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_code)).setText(id);
        ((EditText) dialog.findViewById(R.id.et_payement)).setText(payement);
        dialog.findViewById(R.id.cv_send).performClick();
        idle();
        return dialog;
    }

    @Test
    public void googleRegistrationWritesTheDistributorWithItsProvider() {
        put("Togo/Code/List/INS-1", "nom", "Kofi", "phone", "K01");
        InscriptionScreen activity = open();
        Dialog dialog = googleDialog(activity, "INS-1", "90000010");
        // A valid ID closes the dialog; only then is the account picker result fed back.
        assertFalse(dialog.isShowing());
        pickGoogleAccount(activity, googleResult("g-7", "afi@example.com", "Afi"));

        Map<String, Object> user = get("Togo/Distributeur/List/g-7");
        assertEquals("Afi", user.get("nom"));
        assertEquals("google.com", user.get("provider"));
        // The payment number typed in the dialog becomes the distributor's phone and also the key
        // of its token document.
        assertEquals("90000010", user.get("phone"));
        assertEquals("K01", user.get("code"));
        assertEquals(MainMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Afi", context.getSharedPreferences("online_user", Context.MODE_PRIVATE).getString("nom", null));
        assertTrue(get("Togo/Token/Users/90000010").containsKey("token"));

        // The info icon opens a dialog explaining what the payment number is for.
        activity.findViewById(R.id.iv_info).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Le numéro de paiement"));
    }

    @Test
    public void googleRegistrationRefusesAWrongIdAndAnExistingAccount() {
        put("Togo/Code/List/INS-1", "nom", "Kofi", "phone", "K01");
        // A distributor already stored under the Google uid makes this account a duplicate.
        put("Togo/Distributeur/List/g-7", "nom", "Afi");
        InscriptionScreen activity = open();
        Dialog dialog = googleDialog(activity, "INS-404", "90000010");
        assertEquals("Votre inscription ID est incorrecte....", toast());
        // A wrong ID keeps the dialog open so the user can retry.
        assertTrue(dialog.isShowing());

        googleDialog(activity, "INS-1", "90000010");
        pickGoogleAccount(activity, googleResult("g-7", "afi@example.com", "Afi"));
        assertEquals("Votre compte gmail afi@example.com existe déja....", toast());
        // The existing record is left untouched: its name stays and no provider field is added.
        assertEquals("Afi", get("Togo/Distributeur/List/g-7").get("nom"));
        assertFalse(get("Togo/Distributeur/List/g-7").containsKey("provider"));
    }
}
