// Stand-in for Firebase Auth's phone credential (Firebase is not served by any registry here).
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    PhoneAuthCredential(String verificationId, String smsCode) {
        super("phone", verificationId);
        this.smsCode = smsCode;
    }

    private final String smsCode;

    public String getSmsCode() {
        return smsCode;
    }
}
