// Stand-in for Firebase Auth's user (Firebase is not served by any registry here).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FirebaseUser {
    private final String uid, displayName, email, provider;

    FirebaseUser(String uid, String displayName, String email, String provider) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.provider = provider;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** "firebase" first, then the provider the user signed in with, as the SDK lists them. */
    public List<? extends UserInfo> getProviderData() {
        UserInfo firebase = () -> "firebase";
        UserInfo signIn = () -> provider;
        return Arrays.asList(firebase, signIn);
    }

    /**
     * forceRefresh is ignored; claims are read afresh on every call.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(new HashMap<>(FirebaseAuth.claims(uid))));
    }
}
