package com.google.android.gms.common.api;
/*
 * Stand-in for Google Play services' GoogleApiClient (not served): connect() answers on the main
 * looper, onConnected while GooglePlayServicesUtil names a signed-in account, else
 * onConnectionFailed with GooglePlayServicesUtil.connectionFailure.
 */
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private volatile boolean connected, connecting;

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }
    public boolean isConnected() { return connected; }
    public boolean isConnecting() { return connecting; }
    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connected = GooglePlayServicesUtil.available && GooglePlayServicesUtil.email != null;
                connecting = false;
                if (connected && callbacks != null) {
                    callbacks.onConnected(null);
                } else if (!connected && failedListener != null) {
                    failedListener.onConnectionFailed(new ConnectionResult(GooglePlayServicesUtil.connectionFailure));
                }
            }
        });
    }
    public void disconnect() {
        connecting = false;
        connected = false;
    }
    public static class Builder {
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;
        public Builder(Context context) { }
        /**
         * Ignored here, as are addScope and setViewForPopups; Play services' build() throws unless
         * an API was added.
         */
        public Builder addApi(Api api) { return this; }
        public Builder addScope(Scope scope) { return this; }
        /**
         * Keeps only the last one, unlike Play services, which calls every listener added.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { this.callbacks = callbacks; return this; }
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { this.failedListener = listener; return this; }
        public Builder setViewForPopups(View view) { return this; }
        public Builder useDefaultAccount() { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(callbacks, failedListener); }
    }
}
