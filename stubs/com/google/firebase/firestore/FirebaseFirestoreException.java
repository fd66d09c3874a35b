// Stand-in for Cloud Firestore's exception (Firebase is not served by any registry here).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * This stub's exception carries no Code; Firestore's always has one, read through getCode.
     */
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
