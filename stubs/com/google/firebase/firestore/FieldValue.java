// Stand-in for Cloud Firestore's field sentinels (Firebase is not served by any registry here).
package com.google.firebase.firestore;

public final class FieldValue {
    private FieldValue() {
    }

    /** Replaced by the time of the write when the document is stored. */
    public static FieldValue serverTimestamp() {
        return new FieldValue();
    }
}
