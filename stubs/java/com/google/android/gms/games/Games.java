package com.google.android.gms.games;
/* Stand-in for Google Play services (not served): called members only. */
import android.view.View;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
public class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Achievements Achievements = new Achievements();
    public static final Players Players = new Players();
    /**
     * Does nothing here; Play Games shows its pop-ups over this view.
     */
    public static void setViewForPopups(GoogleApiClient client, View view) { }
}
