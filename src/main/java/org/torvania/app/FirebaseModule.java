/*
 * Listens for instance-ID token refreshes, reads the current token and passes it to
 * sendRegistrationToServer, logging only that a token arrived, not its value.
 */
package org.torvania.app;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseModule extends FirebaseInstanceIdService {
    String TAG = "FireB";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    public void sendRegistrationToServer(String token) {
    }


}
