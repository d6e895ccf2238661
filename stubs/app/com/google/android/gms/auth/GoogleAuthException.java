/*
 * Stand-in for Google Play services' GoogleAuthException: the account could not be used.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
