/*
 * Checks radio playback through RadioStreamService. Taps on the home player row or on the
 * now-playing button move the static playstate between buffering, playing, paused and none. The
 * tests check the playlist request, the MediaPlayer data source, the notification with id 25 and
 * the icons after each step. network() fakes the active connection type, which together with the
 * "settings_streaming_wifi" setting picks the playlist and the stream. station.service and
 * StationServer.requests come from StationRule.
 */
package org.torvania.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.torvania.app.RadioStreamService.playstate;
import static org.torvania.app.StationRule.*;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    @Rule public StationRule station = new StationRule();
    /**
     * Base URL of the stream the player is given.
     */
    static final String STREAM = "http://stream.example:8000/";

    static void network(MainActivity main, int type) {
        // Makes a connected network of the given type the active one.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void tapRow(MainActivity main) {
        tap(main.findViewById(R.id.home_recycler), "dotakni se");
    }

    static int icon(Activity main, int id) throws Exception {
        // The false condition only runs the loopers for 200 ms, so icon updates can land first.
        StationRule.idleUntil(() -> false, 200);
        // The resource id the shown drawable was made from.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Notification notification(RadioStreamService s) {
        // Id 25 is the radio's notification; the result is null once it is cancelled.
        return shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(25);
    }

    /** Waits for the stream to play, then checks the playlist fetched and the stream prepared. */
    void playing(String playlist, String stream) throws Exception {
        // Waits up to 5 seconds for STATE_RADIO.
        assertTrue(StationRule.idleUntil(() -> playstate == RadioStreamService.STATE_RADIO, 5000));
        // The last request must be the playlist fetch, recorded as host:port and path.
        assertEquals("stream.example:8000 /" + playlist + ".m3u", StationServer.requests.get(StationServer.requests.size() - 1));
        assertEquals(DataSource.toDataSource(STREAM + stream), shadowOf(station.service.mediaPlayer).getDataSource());
        assertTrue(station.service.mediaPlayer.isPlaying());
    }

    @Test
    public void radioFromPlayerRow() throws Exception {
        MainActivity main = main();
        network(main, ConnectivityManager.TYPE_WIFI);
        tapRow(main);
        // Straight after the tap the service is still buffering.
        assertEquals(RadioStreamService.STATE_RADIO_BUFFERING, playstate);
        assertEquals("Eter FM 89.3Mhz", text(main, R.id.now_playing_title));
        assertEquals("Nalaganje", text(main, R.id.now_playing_subtitle));
        // Wi-Fi with the default setting gives playlist "ehiq" and stream "live-192".
        playing("ehiq", "live-192");
        assertEquals("Predvaja se Eter FM", notification(station.service).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.radio_student_invert_black, icon(main, R.id.player_image));
        assertEquals(R.drawable.ic_media_pause, icon(main, R.id.now_playing_play_pause));
        assertEquals("Eter FM 89.3Mhz", text(main, R.id.now_playing_title));

        // A second tap pauses the stream and cancels the notification.
        tapRow(main);
        assertEquals(RadioStreamService.STATE_RADIO_PAUSED, playstate);
        assertFalse(station.service.mediaPlayer.isPlaying());
        assertNull(notification(station.service));
        assertEquals(R.drawable.radio_student_black, icon(main, R.id.player_image));
        assertEquals(R.drawable.ic_media_play, icon(main, R.id.now_playing_play_pause));
        tapRow(main);
        assertEquals(RadioStreamService.STATE_RADIO, playstate);
        assertTrue(station.service.mediaPlayer.isPlaying());
        assertNotNull(notification(station.service));

        // The now-playing button toggles pause and play the same way the row does.
        main.findViewById(R.id.now_playing_play_pause).performClick();
        assertEquals(RadioStreamService.STATE_RADIO_PAUSED, playstate);
        assertNull(notification(station.service));
        main.findViewById(R.id.now_playing_play_pause).performClick();
        assertEquals(RadioStreamService.STATE_RADIO, playstate);
        assertTrue(station.service.mediaPlayer.isPlaying());
    }

    @Test
    public void streamByNetworkAndSettingDismissStops() throws Exception {
        MainActivity main = main();
        // Each case is network, setting, playlist and stream: mobile gives "loq"/"live-32" even
        // with setting 128, Wi-Fi with 128 gives "hiq"/"live-128", and Wi-Fi with 64 gives
        // "loq"/"live-32".
        Object[][] cases = {
                {ConnectivityManager.TYPE_MOBILE, "128", "loq", "live-32"},
                {ConnectivityManager.TYPE_WIFI, "128", "hiq", "live-128"},
                {ConnectivityManager.TYPE_WIFI, "64", "loq", "live-32"},
        };
        for (Object[] c : cases) {
            network(main, (Integer) c[0]);
            PreferenceManager.getDefaultSharedPreferences(main).edit().putString("settings_streaming_wifi", (String) c[1]).commit();
            tapRow(main);
            playing((String) c[2], (String) c[3]);
            // the user swipes the notification away: the system delivers its delete intent
            Intent stop = shadowOf(notification(station.service).deleteIntent).getSavedIntent();
            // Delivers the delete intent to the service, as the system would.
            station.service.onStartCommand(stop, 0, 1);
            assertEquals(RadioStreamService.STATE_NONE, playstate);
            assertFalse(station.service.mediaPlayer.isPlaying());
            // Stopping resets the player to IDLE, and the play icon is back.
            assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(station.service.mediaPlayer).getState());
            assertEquals(R.drawable.ic_media_play, icon(main, R.id.now_playing_play_pause));
        }
    }

    @Test
    public void tapWhileBufferingCancels() throws Exception {
        MainActivity main = main();
        tapRow(main);
        // A second tap while buffering cancels to STATE_NONE instead of pausing.
        tapRow(main);
        assertEquals(RadioStreamService.STATE_NONE, playstate);
        // Waits 2 seconds so a late start from the cancelled buffering would show.
        StationRule.idleUntil(() -> false, 2000);
        assertEquals(RadioStreamService.STATE_NONE, playstate);
        assertFalse(station.service.mediaPlayer.isPlaying());
        assertNull(notification(station.service));
        assertEquals(R.drawable.radio_student_black, icon(main, R.id.player_image));
    }
}
