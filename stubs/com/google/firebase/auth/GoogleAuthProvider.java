// Stand-in for Firebase Auth's Google provider (Firebase is not served by any registry here).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    /**
     * The access token is ignored in this stub; Firebase's Google credential keeps both tokens.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
