package com.google.android.gms.games;
/* Stand-in for Google Play Games (not served): the player is the account signed in on GooglePlayServicesUtil. */
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
public class Players {
    public String getCurrentPlayerId(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return GooglePlayServicesUtil.id;
    }
}
