/*
 * Part of a plain stand-in for the Firebase phone sign-in service (com.google.firebase.auth); the
 * service itself is not rebuilt. The result of a successful sign-in.
 */
package com.google.firebase.auth;

/**
 * Empty here; Firebase's AuthResult declares getUser() and more.
 */
public interface AuthResult {
}
