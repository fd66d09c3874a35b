package com.melrovio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.melrovio.util.Session;

import org.junit.Before;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Shared set-up of the tests: empty stand-ins, no session, and a few helpers. */
public abstract class TestSupport {
    static final String UID = "uid-ama";
    static final String ORDERS = "Togo/Commande/List";

    protected Context context;

    @Before
    public void resetState() {
        context = RuntimeEnvironment.getApplication();
        FirebaseFirestore.reset();
        FirebaseAuth.getInstance().signOut();
        context.getSharedPreferences("online_user", Context.MODE_PRIVATE).edit().clear().commit();
        Session.user = null;
        Session.cart = null;
        ShadowLog.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** Writes a document at a slash-separated path, through the stand-in's own API. */
    static void put(String path, Object... keyValues) {
        String[] parts = path.split("/");
        com.google.firebase.firestore.CollectionReference collection = FirebaseFirestore.getInstance().collection(parts[0]);
        for (int i = 1; i < parts.length - 1; i += 2) collection = collection.document(parts[i]).collection(parts[i + 1]);
        collection.document(parts[parts.length - 1]).set(map(keyValues));
    }

    static Map<String, Object> get(String path) {
        String[] parts = path.split("/");
        com.google.firebase.firestore.CollectionReference collection = FirebaseFirestore.getInstance().collection(parts[0]);
        for (int i = 1; i < parts.length - 1; i += 2) collection = collection.document(parts[i]).collection(parts[i + 1]);
        return collection.document(parts[parts.length - 1]).get().getResult().getData();
    }

    /** A Google ID token as the account picker hands it back: a JWT whose payload names the account. */
    static String idToken(String uid, String email, String name) {
        String payload = "{\"sub\":\"" + uid + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return "e30." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    /** Signs UID in and stores the session that the sign-in screens save, country Togo. */
    void signedIn() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken(UID, "ama@example.com", "Ama"), null));
        context.getSharedPreferences("online_user", Context.MODE_PRIVATE).edit()
                .putString("nom", "Ama").putString("phone", "90000001").putString("pays", "Togo")
                .putString("nomCode", "Kofi").putString("code", "K01").putString("payement", "90000002")
                .putString("autoLogin", "Users").commit();
        idle();
    }

    /** What the account picker (the host) hands back after the user chose a Google account. */
    static android.content.Intent googleResult(String uid, String email, String name) {
        com.google.android.gms.auth.api.signin.GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa(
                uid, idToken(uid, email, name), email, name, name, null, null, 4102444800L, uid, new java.util.HashSet<>());
        return new android.content.Intent().putExtra("googleSignInAccount", account);
    }

    /** Hands the Google account back to the screen that asked for it. */
    static void pickGoogleAccount(android.app.Activity activity, android.content.Intent result) {
        android.content.Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, android.app.Activity.RESULT_OK, result);
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The code the phone sign-in stand-in "sent" by SMS, read from the log as from an inbox. */
    static String smsCode() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider")) last = item.msg;
        return last.substring(last.length() - 6);
    }
}
