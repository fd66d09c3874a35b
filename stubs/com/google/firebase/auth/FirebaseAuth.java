// Stand-in for Firebase Auth (Firebase is not served by any registry here): signs in with the codes
// PhoneAuthProvider sent and with Google ID tokens, and keeps the custom claims an administrator set.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, Map<String, Object>> CLAIMS = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Stand-in only, the administrator's part: sets the custom claims of a user. */
    public static void setCustomUserClaims(String uid, Map<String, Object> claims) {
        CLAIMS.put(uid, claims);
    }

    static Map<String, Object> claims(String uid) {
        Map<String, Object> claims = CLAIMS.get(uid);
        return claims == null ? Collections.emptyMap() : claims;
    }

    /** The uid a phone number signs in as: the same one each time. */
    public static String uidForPhone(String phoneNumber) {
        // The real SDK has no such method; here the uid is the first 28 hex digits of a name-based
        // UUID of the number.
        return UUID.nameUUIDFromBytes(phoneNumber.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The returned task is already complete, and a Google ID token is accepted from its payload
     * alone with no signature check, unlike Firebase, which verifies it on its servers.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user;
        try {
            user = userFor(credential);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        setUser(user);
        return Tasks.forResult(new AuthResult() {});
    }

    public void signOut() {
        setUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    private void setUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners))
            new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    private FirebaseUser userFor(AuthCredential credential) throws Exception {
        if (credential instanceof PhoneAuthCredential) {
            String[] sent = PhoneAuthProvider.SENT.get(credential.token);
            String code = ((PhoneAuthCredential) credential).getSmsCode();
            if (sent == null || !sent[1].equals(code))
                throw new FirebaseAuthInvalidCredentialsException("The sms verification code used to create the phone auth credential is invalid.");
            return new FirebaseUser(uidForPhone(sent[0]), null, null, "phone");
        }
        if ("google.com".equals(credential.provider) && credential.token != null) {
            String[] parts = credential.token.split("\\.");
            if (parts.length < 2) throw new FirebaseAuthInvalidCredentialsException("Invalid Google ID token.");
            JSONObject payload = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8));
            return new FirebaseUser(payload.getString("sub"), payload.optString("name", null), payload.optString("email", null), "google.com");
        }
        throw new FirebaseAuthInvalidCredentialsException("Unsupported credential.");
    }
}
