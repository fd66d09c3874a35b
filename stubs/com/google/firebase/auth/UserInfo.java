// Stand-in for Firebase Auth's provider entry (Firebase is not served by any registry here).
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
