// Stand-in for Play services' GoogleApiClient: a client built with a set of APIs; connect() and
// disconnect() switch it on and off locally (there is no Play services process to bind to).
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";
    private final List<Api> apis;
    private boolean connected;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    /**
     * Connects at once here; Play services connects asynchronously and reports through callbacks.
     */
    public void connect() {
        connected = true;
        Log.i(TAG, "connected " + apis);
    }

    public void disconnect() {
        connected = false;
        Log.i(TAG, "disconnected " + apis);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasConnectedApi(Api api) {
        return connected && apis.contains(api);
    }

    public static class Builder {
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<>(apis));
        }
    }
}
