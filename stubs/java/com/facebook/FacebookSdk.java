package com.facebook;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.content.Context;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
public class FacebookSdk {
    /** The account sign-in answers with, as a test or the start runner names it; null answers cancel. */
    private static JSONObject signedInAccount;

    /**
     * Does nothing here, while the SDK reads the app id and settings.
     */
    public static void sdkInitialize(Context context) { }

    /** Names the signed-in account (a null userId signs out) and its friends, given as id, name pairs. */
    public static void setSignedInAccount(String userId, String name, String token, String... friendIdsAndNames) {
        if (userId == null) {
            signedInAccount = null;
            return;
        }
        try {
            JSONArray friends = new JSONArray();
            for (int i = 0; i + 1 < friendIdsAndNames.length; i += 2) {
                friends.put(new JSONObject().put("id", friendIdsAndNames[i]).put("name", friendIdsAndNames[i + 1])
                        .put("picture", new JSONObject().put("data", new JSONObject().put("url", "picture/" + friendIdsAndNames[i]))));
            }
            signedInAccount = new JSONObject().put("id", userId).put("name", name).put("token", token).put("friends", friends);
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    public static JSONObject getSignedInAccount() { return signedInAccount; }
}
