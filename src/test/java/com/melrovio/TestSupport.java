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

    /** The push server of the tests: RetrofitClient is pointed at it before any order is sent. */
    static okhttp3.mockwebserver.MockWebServer pushServer;

    protected Context context;

    /**
     * Runs before each test so none inherits a signed-in user, claims, saved session, documents or
     * log lines.
     */
    @Before
    public void resetState() {
        context = RuntimeEnvironment.getApplication();
        FirebaseFirestore.reset();
        FirebaseAuth.getInstance().signOut();
        // Claims live in a static map, so a role from an earlier test would otherwise stay.
        FirebaseAuth.setCustomUserClaims(UID, new HashMap<>());
        context.getSharedPreferences("online_user", Context.MODE_PRIVATE).edit().clear().commit();
        Session.user = null;
        Session.cart = null;
        ShadowLog.clear();
        // Made once and reused by later tests; their earlier pushes stay queued, hence pushFor
        // skips other targets.
        if (pushServer == null) {
            pushServer = new okhttp3.mockwebserver.MockWebServer();
            pushServer.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
                @Override
                public okhttp3.mockwebserver.MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                    return new okhttp3.mockwebserver.MockResponse().setBody("{\"value\":1}");
                }
            });
        }
        com.melrovio.notification.RetrofitClient.getClient(pushServer.url("/").toString());
    }

    /** The JSON body of the next push that reached the push server and names target. */
    static org.json.JSONObject pushFor(String target) throws Exception {
        // Reads at most 20 pushes, each awaited up to 5 seconds; skipped ones are consumed for
        // good.
        for (int i = 0; i < 20; i++) {
            okhttp3.mockwebserver.RecordedRequest request = pushServer.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
            org.json.JSONObject body = new org.json.JSONObject(request.getBody().readUtf8());
            if (target.equals(body.getJSONObject("data").optString("target"))) return body;
        }
        throw new AssertionError("no push for " + target);
    }

    /** Answers the date picker, then the time picker that follows it, as the user would. */
    static void pickDateAndTime() {
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Months count from 0 here, so 11 is the twelfth.
        date.updateDate(2026, 11, 24);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker opens only after this idle runs the date callback.
        idle();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void type(android.view.View parent, int id, String text) {
        ((android.widget.EditText) parent.findViewById(id)).setText(text);
    }

    static java.util.List<Map<String, Object>> orders() {
        java.util.List<Map<String, Object>> list = new java.util.ArrayList<>();
        // getResult is called at once, so the get task must already be complete.
        for (com.google.firebase.firestore.DocumentSnapshot doc : FirebaseFirestore.getInstance().collection("Togo").document("Commande").collection("List").get().getResult())
            list.add(doc.getData());
        return list;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value: an odd count or a non-String key throws; a repeated
        // key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** Writes a document at a slash-separated path, through the stand-in's own API. */
    static void put(String path, Object... keyValues) {
        // Togo/Produit/List/p1 opens collection Togo, document Produit, collection List, then
        // document p1; the path must end on a document.
        String[] parts = path.split("/");
        com.google.firebase.firestore.CollectionReference collection = FirebaseFirestore.getInstance().collection(parts[0]);
        for (int i = 1; i < parts.length - 1; i += 2) collection = collection.document(parts[i]).collection(parts[i + 1]);
        collection.document(parts[parts.length - 1]).set(map(keyValues));
    }

    /** A product of Togo/Produit/List; minutes orders them, newest last. */
    static void product(String id, String nom, long commission, int minutes, String... categories) {
        // nom_search is the lower-cased name split on spaces; timestamp is the base plus minutes,
        // so minutes 2 is 120000 ms later.
        put("Togo/Produit/List/" + id, "id", id, "nom", nom, "prix", 10000L, "commission", commission, "description", "Bon produit",
                "thumb", "http://127.0.0.1:9/" + id + ".jpg", "image", "http://127.0.0.1:9/" + id + ".jpg",
                "categorie", java.util.Arrays.asList(categories), "nom_search", java.util.Arrays.asList(nom.toLowerCase().split(" ")),
                "timestamp", new java.util.Date(1700000000000L + minutes * 60000L));
    }

    static com.melrovio.model.Produit produitOf(String id) {
        return FirebaseFirestore.getInstance().collection("Togo").document("Produit").collection("List").document(id).get().getResult().toObject(com.melrovio.model.Produit.class);
    }

    /** The view of row position in a RecyclerView, after a layout pass. */
    static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        // Only rows that fit in 4000 pixels get a holder; another position gives null and throws.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(android.view.View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    static String started(android.app.Activity activity) {
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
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
        // Signing in reads only the middle part, decoded with these flags; the outer parts are
        // never checked.
        return "e30." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    /** Signs UID in and stores the session that the sign-in screens save, country Togo. */
    void signedIn() {
        // Signs in and saves the session before loadPersonnel runs; idle then delivers the posted
        // auth-state callbacks.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken(UID, "ama@example.com", "Ama"), null));
        context.getSharedPreferences("online_user", Context.MODE_PRIVATE).edit()
                .putString("nom", "Ama").putString("phone", "90000001").putString("pays", "Togo")
                .putString("nomCode", "Kofi").putString("code", "K01").putString("payement", "90000002")
                .putString("autoLogin", "Users").commit();
        com.melrovio.util.AppUtils.loadPersonnel(context);
        idle();
    }

    /** What the account picker (the host) hands back after the user chose a Google account. */
    static android.content.Intent googleResult(String uid, String email, String name) {
        // Carries the token idToken builds, so signing in with it gives this uid, email and name.
        com.google.android.gms.auth.api.signin.GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa(
                uid, idToken(uid, email, name), email, name, name, null, null, 4102444800L, uid, new java.util.HashSet<>());
        return new android.content.Intent().putExtra("googleSignInAccount", account);
    }

    /** Hands the Google account back to the screen that asked for it. */
    static void pickGoogleAccount(android.app.Activity activity, android.content.Intent result) {
        // Throws if the screen started nothing for a result.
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
        // The last line under tag PhoneAuthProvider wins; its last six characters are the code,
        // and with no line this throws.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider")) last = item.msg;
        return last.substring(last.length() - 6);
    }
}
