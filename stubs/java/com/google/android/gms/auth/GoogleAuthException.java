package com.google.android.gms.auth;
/* Stand-in for Google Play services (not served): called members only. */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) { super(message); }
}
