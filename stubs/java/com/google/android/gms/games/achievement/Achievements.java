package com.google.android.gms.games.achievement;
/* Stand-in for Google Play services (not served): called members only. */
import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;
public class Achievements {
    public void unlock(GoogleApiClient client, String id) { }
    public void increment(GoogleApiClient client, String id, int numSteps) { }
    public Intent getAchievementsIntent(GoogleApiClient client) { return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"); }
}
