// Stand-in for Play services' AppIndexApi: start/end record (log) an action only when the client
// is connected with AppIndex.API; otherwise nothing is recorded.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {
    private static final String TAG = "AppIndex";

    AppIndexApi() {
    }

    /**
     * Only logs here; Play services returns a PendingResult.
     */
    public void start(GoogleApiClient client, Action action) {
        record(client, "start", action);
    }

    public void end(GoogleApiClient client, Action action) {
        record(client, "end", action);
    }

    private void record(GoogleApiClient client, String what, Action action) {
        if (client.hasConnectedApi(AppIndex.API)) {
            Log.i(TAG, what + " " + action);
        } else {
            Log.w(TAG, what + " not recorded, client not connected: " + action);
        }
    }
}
