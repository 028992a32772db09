package com.google.android.gms.auth;
/* Stand-in for Google Play services (not served): an auth error the user can resolve on the screen its intent opens. */
import android.content.Intent;
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;
    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }
    public Intent getIntent() { return intent; }
}
