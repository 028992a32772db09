package com.facebook.graph;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.facebook.FacebookSdk;
import com.facebook.NewAccessToken;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
public class GraphRequest {
    public interface Callback { void onCompleted(GraphResponse response); }
    public interface GraphJSONArrayCallback { void onCompleted(JSONArray objects, GraphResponse response); }

    /** Graph objects other than the signed-in user (pages), by id, as a test sets them. */
    public static Map<String, JSONObject> objects = new HashMap<String, JSONObject>();

    private final NewAccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(NewAccessToken accessToken, String graphPath, Callback callback, GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.callback = callback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newGraphPathRequest(NewAccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(NewAccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "/me/friends", null, callback);
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    /** "me" and its friends edges answer from the signed-in account, for its own token only; other ids from objects. */
    public GraphResponse executeAndWait() {
        // Nothing goes over the network: every answer comes from the signed-in account or from
        // objects.
        JSONObject account = FacebookSdk.getSignedInAccount();
        try {
            // invitable_friends answers the same friend list, with user ids, as friends does. The
            // Graph API answers that edge with only the friends not using the app, under invitable
            // ids.
            if (graphPath.equals("me") || graphPath.equals("me/friends") || graphPath.equals("me/invitable_friends")) {
                if (account == null || accessToken == null || !accessToken.getToken().equals(account.getString("token"))) {
                    return new GraphResponse(400, error("Invalid OAuth access token"));
                }
                if (graphPath.equals("me")) {
                    return new GraphResponse(200, new JSONObject().put("id", account.get("id")).put("name", account.get("name")));
                }
                JSONArray friends = account.getJSONArray("friends");
                JSONArray page = new JSONArray();
                // Only the first limit entries come back and no paging object is added, so there
                // is never a next page, unlike the Graph API. For example, 30 friends with no
                // limit give the first 25.
                int limit = Integer.parseInt(parameters.getString("limit", "25"));
                for (int i = 0; i < friends.length() && i < limit; i++) {
                    page.put(friends.get(i));
                }
                return new GraphResponse(200, new JSONObject().put("data", page));
            }
            JSONObject object = objects.get(graphPath);
            return object == null ? new GraphResponse(404, error("Unknown path components: /" + graphPath)) : new GraphResponse(200, object);
        } catch (JSONException e) {
            return new GraphResponse(500, null);
        }
    }

    /** Answers on a worker thread and calls back on the UI thread, as the SDK does. */
    public void executeAsync() {
        new Thread() {
            @Override
            public void run() {
                final GraphResponse response = executeAndWait();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                        if (arrayCallback != null) {
                            JSONObject json = response.getJSONObject();
                            arrayCallback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
                        }
                    }
                });
            }
        }.start();
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message));
    }
}
