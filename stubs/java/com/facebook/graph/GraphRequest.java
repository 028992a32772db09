package com.facebook.graph;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.os.Bundle;
import com.facebook.NewAccessToken;
import org.json.JSONArray;
public class GraphRequest {
    public interface Callback { void onCompleted(GraphResponse response); }
    public interface GraphJSONArrayCallback { void onCompleted(JSONArray objects, GraphResponse response); }
    public static GraphRequest newGraphPathRequest(NewAccessToken accessToken, String graphPath, Callback callback) { return new GraphRequest(); }
    public static GraphRequest newMyFriendsRequest(NewAccessToken accessToken, GraphJSONArrayCallback callback) { return new GraphRequest(); }
    public void setParameters(Bundle parameters) { }
    public void executeAsync() { }
}
