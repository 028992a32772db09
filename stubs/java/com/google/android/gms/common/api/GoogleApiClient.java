package com.google.android.gms.common.api;
/* Stand-in for Google Play services (not served): called members only. */
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import com.google.android.gms.common.ConnectionResult;
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
    public boolean isConnected() { return false; }
    public boolean isConnecting() { return false; }
    public void connect() { }
    public void disconnect() { }
    public static class Builder {
        public Builder(Context context) { }
        public Builder addApi(Api api) { return this; }
        public Builder addScope(Scope scope) { return this; }
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { return this; }
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { return this; }
        public Builder setViewForPopups(View view) { return this; }
        public Builder useDefaultAccount() { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(); }
    }
}
