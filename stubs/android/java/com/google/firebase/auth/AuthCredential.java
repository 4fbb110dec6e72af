/*
 * Part of a plain stand-in for the Firebase phone sign-in service (com.google.firebase.auth); the
 * service itself is not rebuilt. What FirebaseAuth.signInWithCredential takes.
 */
package com.google.firebase.auth;

/**
 * Empty here; Firebase's AuthCredential declares getProvider() and getSignInMethod().
 */
public abstract class AuthCredential {
}
