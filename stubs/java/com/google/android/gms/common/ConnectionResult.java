package com.google.android.gms.common;
/* Stand-in for Google Play services (not served): called members only. */
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;
    private final int errorCode;
    public ConnectionResult(int errorCode) { this.errorCode = errorCode; }
    public int getErrorCode() { return errorCode; }
    /** Opens the screen that resolves the failure (the Google sign-in); its answer comes back with requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Always starts an activity here; Play services starts one only when hasResolution() is
        // true.
        activity.startActivityForResult(new Intent("com.google.android.gms.common.RESOLVE").putExtra("error_code", errorCode), requestCode);
    }
}
