package com.google.android.gms.common;
/* Stand-in for Google Play services (not served): called members only. */
import android.app.Activity;
import android.content.IntentSender;
public class ConnectionResult {
    private final int errorCode;
    public ConnectionResult(int errorCode) { this.errorCode = errorCode; }
    public int getErrorCode() { return errorCode; }
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException { }
}
