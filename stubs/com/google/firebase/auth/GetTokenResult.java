// Stand-in for Firebase Auth's ID token result (Firebase is not served by any registry here).
package com.google.firebase.auth;

import java.util.Map;

public class GetTokenResult {
    private final Map<String, Object> claims;

    GetTokenResult(Map<String, Object> claims) {
        this.claims = claims;
    }

    /** The custom claims an administrator set on the user. */
    public Map<String, Object> getClaims() {
        return claims;
    }
}
