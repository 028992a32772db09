package com.google.android.gms.auth;
/*
 * Stand-in for Google Play services' auth (not served) and Google's userinfo endpoint (not
 * reachable here): tokens for, and the profile of, the account signed in on GooglePlayServicesUtil.
 */
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.GooglePlayServicesUtil;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
public class GoogleAuthUtil {
    /** Any other account has not granted the scope: the consent screen, which answers cancel, has to run first. */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        // Play services' getToken throws IllegalStateException when run on the main thread; this
        // stub does not check the thread.
        if (accountName == null || !accountName.equals(GooglePlayServicesUtil.email)) {
            throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.CONSENT")
                    .putExtra("authAccount", accountName).putExtra("scope", scope));
        }
        return "token." + GooglePlayServicesUtil.id;
    }

    /** The userinfo profile (id, name, gender, email) the token is for. */
    public static String getUserInfo(String token) throws IOException {
        if (GooglePlayServicesUtil.email == null || !token.equals("token." + GooglePlayServicesUtil.id)) {
            throw new IOException("401 Unauthorized");
        }
        Map<String, String> profile = new HashMap<String, String>();
        profile.put("id", GooglePlayServicesUtil.id);
        profile.put("name", GooglePlayServicesUtil.name);
        profile.put("gender", GooglePlayServicesUtil.gender);
        profile.put("email", GooglePlayServicesUtil.email);
        return new JSONObject(profile).toString();
    }
}
