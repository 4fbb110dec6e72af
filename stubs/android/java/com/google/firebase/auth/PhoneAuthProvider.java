/*
 * A plain stand-in for the Firebase phone sign-in service (com.google.firebase.auth); the service
 * itself is not rebuilt. verifyPhoneNumber makes a random 6-digit code for the number, keeps it
 * under a new verification id and writes it to the log (where an SMS would bring it); there is no
 * automatic retrieval. FirebaseAuth.signInWithCredential checks a typed code against it. Only the
 * members the app calls.
 */
package com.google.firebase.auth;

import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Code sent for each verification id. */
    private static final Map<String, String> CODES = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * Returns at once; onCodeSent (or onVerificationFailed for a missing number) comes later
     * through the executor. The timeout is not used: no code is retrieved automatically.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        // Only a missing or empty number is rejected here, through the callback with a plain
        // FirebaseException; Firebase reports a malformed one as
        // FirebaseAuthInvalidCredentialsException.
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseException("Invalid phone number"));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        synchronized (CODES) {
            CODES.put(verificationId, code);
        }
        Log.i("PhoneAuthProvider", "SMS code for " + phoneNumber + ": " + code);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /** True when the code is the one made for the credential's verification id. */
    static boolean isValid(PhoneAuthCredential credential) {
        String code;
        synchronized (CODES) {
            code = CODES.get(credential.getVerificationId());
        }
        return code != null && code.equals(credential.getSmsCode());
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
