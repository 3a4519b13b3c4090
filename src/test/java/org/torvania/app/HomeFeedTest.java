/*
 * Checks the home list in MainActivity, built from a player row, an editorial row, a subscriptions
 * header and articles of the subscribed sections from the station server. start() writes the
 * subscribed section ids into the "subscriptions" preferences before launch, because the feed
 * reads them when it loads. rows() and articles() turn the recycler into text lists to compare
 * with titles(). pull() and text() are also used by CurrentTabTest. The tests cover no
 * subscriptions, a radio service that can't be bound, failing parts, paging on scroll, refresh and
 * retry.
 */
package org.torvania.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFeedTest {
    @Rule public StationRule station = new StationRule();
    MainActivity a;
    RecyclerView rv;

    /** Subscribes to the sections' feeds, starts the app and lets the loads finish. */
    void start(String... feed) throws Exception {
        // commit() writes at once, so the set is stored before the activity starts.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("subscriptions", 0).edit()
                .putStringSet("feed", new HashSet<>(Arrays.asList(feed))).commit();
        a = StationRule.main();
        rv = a.findViewById(R.id.home_recycler);
    }

    /** The shown texts of a view, each followed by "|". */
    static String text(View v) {
        String s = "";
        // StationRule.shown() lists the shown texts of v.
        for (String t : StationRule.shown(v)) s += t + "|";
        return s;
    }

    /** Pulls the view down by 300 px, as a finger does, and lets the loads finish. */
    static void pull(View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < 3; k++) {
            // Three events 50 ms apart at x=100, with y at 100, 250 and 400: down, move, up, 300
            // px in all.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 50, k == 0 ? MotionEvent.ACTION_DOWN
                    : k == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, 100 + k * 150, 0));
        }
        // Lets the reload run for up to 15 seconds.
        StationRule.settle(15000);
    }

    List<String> rows() {
        List<String> r = new ArrayList<>();
        // The recycler's row container; each child is one row.
        ViewGroup list = StationRule.rows(rv);
        for (int i = 0; i < list.getChildCount(); i++) r.add(text(list.getChildAt(i)));
        return r;
    }

    /** Titles of the article rows. */
    List<String> articles() {
        List<String> r = new ArrayList<>();
        // Article rows start with their section name, "Politika" or "Druzba"; the second field is
        // the title.
        for (String row : rows()) if (row.startsWith("Politika|") || row.startsWith("Druzba|")) r.add(row.split("\\|")[1]);
        return r;
    }

    /** "Clanek to" .. "Clanek from", newest first. */
    static List<String> titles(int from, int to) {
        List<String> r = new ArrayList<>();
        // For example titles(2, 4) gives "Clanek 4", "Clanek 3", "Clanek 2".
        for (int i = to; i >= from; i--) r.add("Clanek " + i);
        return r;
    }

    @Test
    public void homeShowsPlayerEditorialThenSubscribedNewestFirst() throws Exception {
        // Subscribes to sections 125 and 126.
        start("125", "126");
        List<String> r = rows();
        assertEquals("dotakni se|", r.get(0));
        assertTrue(r.get(1).startsWith("Uredniški izbor|Napovednik|Clanek 41|"));
        assertTrue(r.get(1).contains("|Politika|Clanek 1|"));
        assertEquals("Naročnine|", r.get(2));
        // Expects "Clanek 51" and then "Clanek 21" down to "Clanek 2": 21 article rows among the
        // 25 rows.
        List<String> want = titles(2, 21);
        want.add(0, "Clanek 51");
        assertEquals(want, articles());
        assertEquals(25, r.size());

        ((ViewGroup) StationRule.rows(rv).getChildAt(3)).getChildAt(0).performClick();
        Intent i = StationRule.next(a);
        assertEquals(OpenArticle.class.getName(), i.getComponent().getClassName());
        assertEquals("51", i.getStringExtra("id"));
    }

    @Test
    public void noSubscriptionsShowsMessageWithoutButton() throws Exception {
        start();
        List<String> r = rows();
        // Four rows: player, editorial, the no-subscriptions message and one more.
        assertEquals(4, r.size());
        assertTrue(r.get(1).startsWith("Uredniški izbor|"));
        assertEquals(":(|Trenutno nimate naročnin. Naročite se lahko v desnem zavihku.|", r.get(2));
    }

    /** The radio service can't be bound: the feed comes without the player row, the now-playing button does nothing. */
    @Test
    public void withoutRadioService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes binding RadioStreamService fail in this application.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, RadioStreamService.class));
        start("125");
        assertTrue(rows().get(0).startsWith("Uredniški izbor|"));
        assertEquals(titles(2, 21), articles());
        a.findViewById(R.id.now_playing_play_pause).performClick();
        // The tap leaves the static play state at STATE_NONE.
        assertEquals(RadioStreamService.STATE_NONE, RadioStreamService.playstate);
    }

    @Test
    public void failedEditorialAndFailedSectionAreSkipped() throws Exception {
        // Editorial and section 126 fail; the feed leaves them out without error rows.
        StationServer.failing.addAll(Arrays.asList("/appi/editorial/.*", "/appi/section/126/.*"));
        start("125", "126");
        List<String> r = rows();
        assertEquals("dotakni se|", r.get(0));
        assertEquals("Naročnine|", r.get(1));
        assertEquals(titles(2, 21), articles());
        // 23 rows: the 25 of the full feed without the editorial row and the "Clanek 51" row.
        assertEquals(23, r.size());
    }

    @Test
    public void scrollingLoadsNextPagesAndRefreshStartsOver() throws Exception {
        start("125");
        List<String> first = rows();
        rv.scrollBy(0, 100000);
        StationRule.settle(15000);
        // Scrolling to the end asks for the next page at offset 20, which adds "Clanek 1" as one
        // more row.
        assertTrue(StationServer.requests.contains("radio-feed.example /appi/section/125/20"));
        assertEquals(titles(1, 21), articles());
        assertEquals(first.size() + 1, rows().size());

        rv.scrollBy(0, 100000);
        StationRule.settle(15000);
        // The page at offset 40 is asked for but adds no rows.
        assertTrue(StationServer.requests.contains("radio-feed.example /appi/section/125/40"));
        assertEquals(first.size() + 1, rows().size());

        rv.scrollTo(0, 0);
        // n marks the requests made before the pull, so only later ones are searched.
        int n = StationServer.requests.size();
        pull((View) rv.getParent());
        assertTrue(StationServer.requests.subList(n, StationServer.requests.size())
                .contains("radio-feed.example /appi/section/125/0"));
        // After the pull the list starts over from offset 0 and equals the first page.
        assertEquals(first, rows());
    }

    @Test
    public void emptyResultShowsErrorRowWhoseButtonRetries() throws Exception {
        // the only article is dated in the future: an empty result, as FeedLoader gives on an unknown host
        station.server.stop();
        station.server = StationServer.start(StationRule.data("/home-future.json"));
        StationServer.failing.add("/appi/editorial/.*");
        start("125");
        // Three rows: the player row, the error row with its "Osveži" button, and a row with no
        // shown text.
        assertEquals(Arrays.asList("dotakni se|", ":(|Napaka v povezavi.|Osveži|", ""), rows());
        StationServer.failing.clear();
        // With failures cleared, the error row's button loads the feed again.
        rv.findViewById(R.id.error_button).performClick();
        StationRule.settle(15000);
        List<String> r = rows();
        assertEquals(3, r.size());
        assertTrue(r.get(1).startsWith("Uredniški izbor|Politika|Clanek 1|"));
    }
}
