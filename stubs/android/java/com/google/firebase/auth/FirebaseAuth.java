/*
 * A plain stand-in for the Firebase phone sign-in service (com.google.firebase.auth); the service
 * itself is not rebuilt. Signing in succeeds when the typed code is the one PhoneAuthProvider made
 * for the verification id, and fails with "Wrong code" otherwise; the Task completes later on the
 * main thread. Only the members the app calls.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        final boolean valid = credential instanceof PhoneAuthCredential
                && PhoneAuthProvider.isValid((PhoneAuthCredential) credential);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    source.setResult(new AuthResult() {
                    });
                } else {
                    // Firebase gives FirebaseAuthInvalidCredentialsException for a wrong code;
                    // this stub gives a plain FirebaseException.
                    source.setException(new FirebaseException("Wrong code"));
                }
            }
        });
        return source.getTask();
    }
}
