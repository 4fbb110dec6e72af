/*
 * Part of a plain stand-in for the Firebase phone sign-in service (com.google.firebase.auth); the
 * service itself is not rebuilt. A verification id with the code the user typed.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {

    private final String mVerificationId;
    private final String mSmsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        mVerificationId = verificationId;
        mSmsCode = smsCode;
    }

    public String getSmsCode() {
        return mSmsCode;
    }

    String getVerificationId() {
        return mVerificationId;
    }
}
