// Stand-in for Firebase's too-many-requests exception (Firebase is not served by any registry here).
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
