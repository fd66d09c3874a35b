// Stand-in for Cloud Firestore's listener handle (Firebase is not served by any registry here).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
