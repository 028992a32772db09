package com.google.android.gms.games.achievement;
/* Stand-in for Google Play Games achievements (not served): keeps what was unlocked and the steps each achievement got. */
import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
public class Achievements {
    public static List<String> unlocked = new ArrayList<String>();
    public static Map<String, Integer> steps = new HashMap<String, Integer>();
    public void unlock(GoogleApiClient client, String id) { unlocked.add(id); }
    public void increment(GoogleApiClient client, String id, int numSteps) {
        // Steps add up without limit; Play Games caps them at the total and then unlocks.
        steps.put(id, (steps.containsKey(id) ? steps.get(id) : 0) + numSteps);
    }
    public Intent getAchievementsIntent(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
}
