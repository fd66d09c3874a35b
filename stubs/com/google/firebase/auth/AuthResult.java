// Stand-in for Firebase Auth's sign-in result (Firebase is not served by any registry here).
package com.google.firebase.auth;

public interface AuthResult {
}
