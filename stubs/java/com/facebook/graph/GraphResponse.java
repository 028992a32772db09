package com.facebook.graph;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import java.net.HttpURLConnection;
import org.json.JSONObject;
public class GraphResponse {
    public HttpURLConnection getConnection() { return null; }
    public JSONObject getJSONObject() { return null; }
}
