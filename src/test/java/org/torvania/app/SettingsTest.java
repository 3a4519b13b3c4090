/*
 * Robolectric tests of the settings screen opened from the main screen's drawer. One test checks
 * the default stream-quality preferences, changes the mobile one through its list dialog, and
 * confirms that playing then requests a different playlist. The other counts taps on the third
 * entry across two visits. settings and tap idle the main looper after acting, so dialogs and
 * preference writes are done before the asserts.
 */
package org.torvania.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.torvania.app.StationRule.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public StationRule station = new StationRule();

    /** Opens the settings from the main screen's drawer; returns its list of entries. */
    static ListView settings(MainActivity main) {
        main.findViewById(R.id.drawer_button_settings).performClick();
        OpenSettings s = Robolectric.buildActivity(OpenSettings.class, StationRule.next(main)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) s.findViewById(android.R.id.list);
    }

    static void tap(ListView list, int position) {
        // The position doubles as the item id. The rows are, in order: wifi quality, mobile
        // quality, then the entry the easter-egg test taps.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changedQualityIsWhatTheRadioUses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("192", sp.getString("settings_streaming_wifi", null));
        assertEquals("32", sp.getString("settings_streaming_mobile", null));
        ListView list = settings(main);
        assertEquals("192 kbit/s", text(list.getChildAt(0), android.R.id.summary));
        assertEquals("32 kbit/s", text(list.getChildAt(1), android.R.id.summary));
        tap(list, 1);
        // Choosing item 1 in the dialog replaces the mobile default "32".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("128", sp.getString("settings_streaming_mobile", null));

        main.findViewById(R.id.now_playing_play_pause).performClick();
        // Polls the requests the test server records, for up to 10 s, until the playlist path
        // appears.
        assertTrue(StationRule.idleUntil(() -> StationServer.requests.toString().contains("/hiq.m3u"), 10000));
    }

    @Test
    public void aboutClicksCountAcrossVisitsAnd89thOpensEasterEgg() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = settings(main);
        for (int i = 0; i < 50; i++) tap(list, 2);
        list = settings(main);
        // 50 taps on the first visit plus 38 on the second make 88 with no activity started, so
        // the count is kept across visits.
        for (int i = 0; i < 38; i++) tap(list, 2);
        assertNull(StationRule.next(main));
        tap(list, 2);
        Intent egg = StationRule.next(main);
        assertEquals(OpenEasterEgg.class.getName(), egg.getComponent().getClassName());
        Robolectric.buildActivity(OpenEasterEgg.class, egg).setup();
        // Opening the easter-egg screen resets the stored count to 0.
        assertEquals(0, main.getSharedPreferences("easter_egg_clicks", 0).getInt("n", -1));
    }
}
