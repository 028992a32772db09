package com.facebook.graph;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import java.net.HttpURLConnection;
import org.json.JSONObject;
public class GraphResponse {
    private final int code;
    private final JSONObject json;

    public GraphResponse(int code, JSONObject json) {
        this.code = code;
        this.json = json;
    }

    public HttpURLConnection getConnection() {
        // This connection only reports the code and never connects, while the SDK's response holds
        // the request's actual connection.
        return new HttpURLConnection(null) {
            @Override
            public int getResponseCode() { return code; }
            @Override
            public void disconnect() { }
            @Override
            public boolean usingProxy() { return false; }
            @Override
            public void connect() { }
        };
    }

    public JSONObject getJSONObject() { return code == HttpURLConnection.HTTP_OK ? json : null; }

    @Override
    public String toString() { return "{Response: responseCode: " + code + ", graphObject: " + json + "}"; }
}
