/*
 * Starts FirebaseModule with a token-refresh intent and checks that a token is stored under
 * "token" in the "instance_id" preferences and that the first log under tag "FireB" is the refresh
 * message.
 */
package org.torvania.app;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    @Test
    public void tokenRefreshReadsTheInstallationsToken() {
        Robolectric.buildService(FirebaseModule.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("instance_id", 0).getString("token", null));
        assertEquals("Refreshed token received", ShadowLog.getLogsForTag("FireB").get(0).msg);
    }
}
