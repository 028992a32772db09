package com.google.android.gms.common;
/*
 * Stand-in for Google Play services (not served): whether Play services are usable on the device
 * and which Google account is signed in there. A test or the start runner names them; until then
 * there are neither, so sign-in answers cancel. The other gms stand-ins read this state.
 */
import android.content.Context;
public class GooglePlayServicesUtil {
    public static volatile boolean available = false;
    /** The signed-in account; email null while nobody is signed in. */
    public static volatile String email, id, name, gender;
    /** The code GoogleApiClient.connect fails with while nobody is signed in. */
    public static volatile int connectionFailure = ConnectionResult.SIGN_IN_REQUIRED;

    public static void signedInAccount(boolean playServicesAvailable, String accountEmail, String accountId,
            String accountName, String accountGender) {
        available = playServicesAvailable;
        email = accountEmail;
        id = accountId;
        name = accountName;
        gender = accountGender;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Only SUCCESS or SERVICE_MISSING here; Play services also reports codes such as
        // SERVICE_DISABLED.
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
