/*
 * Drives MainActivity's archive tab under Robolectric against the test station server. It checks
 * the list by flattening the adapter's items into one pipe-joined string. tap and scrollToEnd
 * clear the server's request log before they act, so requested() sees only the paths that step
 * caused. start(true) diverts AsyncTasks into held, so the loading state can be checked before
 * release() runs them. The tests cover the section filter's levels, leaf-section rows, paging on
 * scroll, pull to refresh, an empty section, a group fixture and offline retry.
 */
package org.torvania.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.torvania.app.StationRule.*;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

import station.StationServer;

/** J4: the archive tab (MainActivity's third tab) with its section filter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArchiveTest {
    /**
     * Supplies the station server and the shared helpers. Tests may stop it and replace
     * station.server with a server built from other data.
     */
    @Rule public StationRule station = new StationRule();
    MainActivity a;
    RecyclerView rv;
    /**
     * Collects the AsyncTask runnables captured while start(true) holds them; release() hands them
     * all to the serial executor.
     */
    final List<Runnable> held = new ArrayList<>();

    /** Starts the app and taps the archive tab; with hold, the loads wait for release(). */
    void start(boolean hold) throws Exception {
        // Points the paused AsyncTask shadow at held::add, so background loads are only queued,
        // not run.
        if (hold) ShadowPausedAsyncTask.overrideExecutor(held::add);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) a.findViewById(R.id.tabLayout)).getChildAt(2).performClick();
        rv = (RecyclerView) a.findViewById(R.id.archive_recycler);
        // Without hold, the first loads are allowed to finish before the test looks at the list.
        if (!hold) settle();
    }

    /** Waits for the loads a step started (at most 2 s for the first request), then lets them finish. */
    static void settle() throws Exception {
        StationRule.idleUntil(() -> !StationServer.requests.isEmpty(), 2000);
        StationRule.settle(15000);
    }

    void release() throws Exception {
        // The override is cleared first, so the re-executed runnables and any loads they start go
        // to the real executor.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable r : held) AsyncTask.SERIAL_EXECUTOR.execute(r);
        // AsyncTask passes its FutureTask to the executor, so each held runnable can be cast to
        // Future. The wait ends when every one is done.
        StationRule.idleUntil(() -> held.stream().allMatch(r -> ((Future<?>) r).isDone()), 15000);
        StationRule.settle(15000);
    }

    /** The list's rows: F filter, B:subscribe row, C:container, article titles, X:error row, L loading, E empty. */
    String rows() {
        StringBuilder sb = new StringBuilder();
        // Each adapter item is a map whose "type" entry picks how the row is written.
        for (HashMap<String, Object> m : ((ArchiveRecyclerAdapter) rv.getAdapter()).items) {
            // Types 1, 3, 5 and 2 are written from a map field. Any other type indexes the string
            // "F   E L", so 0 gives F, 4 gives E and 6 gives L. A type of 1, 2, 3 or 5 never
            // reaches the index, so the space positions are never used.
            Object t = m.get("type"), s = t.equals(1) ? "B:" + m.get("title") : t.equals(3) ? "C:" + m.get("container_title")
                    : t.equals(5) ? "X:" + m.get("message") : t.equals(2) ? m.get("title") : "F   E L".charAt((int) t);
            // The separator goes before every row except the first, so an empty list gives "".
            sb.append(sb.length() > 0 ? "|" : "").append(s);
        }
        return sb.toString();
    }

    /** Taps the shown text (its nearest clickable ancestor) and lets the loads finish. */
    void tap(String text) throws Exception {
        StationServer.requests.clear();
        StationRule.tap(rv, text);
        settle();
    }

    ViewGroup filter() {
        // The filter is the list's first child row; each open level of the section tree is one
        // child of it.
        return (ViewGroup) StationRule.rows(rv).getChildAt(0);
    }

    void scrollToEnd() throws Exception {
        StationServer.requests.clear();
        // Scrolling far past the content reaches the last row, which is what triggers the next
        // page.
        rv.scrollBy(0, 100000);
        settle();
    }

    boolean requested(String path) {
        // Request log entries are the host, a space, then the path, so matching on " " + path
        // ignores the host.
        return StationServer.requests.stream().anyMatch(r -> r.endsWith(" " + path));
    }

    /**
     * The latest feed: the filter row, the latest-posts container, the articles newest first, then
     * the end row.
     */
    static final String LATEST = "F|C:Zadnje objave|Clanek 71|Clanek 61|Clanek 51|Clanek 42|Clanek 41|Clanek 34|Clanek 33|Clanek 32|Clanek 31|"
            + "Clanek 21|Clanek 20|Clanek 19|Clanek 18|Clanek 17|Clanek 16|Clanek 15|Clanek 14|Clanek 13|Clanek 12|Clanek 11|E";
    /**
     * The first page of section 125 holds twenty articles, 21 down to 2. Clanek 1 arrives only
     * with the page at offset 20.
     */
    static final String POLITIKA = "Clanek 21|Clanek 20|Clanek 19|Clanek 18|Clanek 17|Clanek 16|Clanek 15|Clanek 14|Clanek 13|Clanek 12|"
            + "Clanek 11|Clanek 10|Clanek 9|Clanek 8|Clanek 7|Clanek 6|Clanek 5|Clanek 4|Clanek 3|Clanek 2";

    @Test
    public void archiveShowsSectionTreeLatestAndAChosenSection() throws Exception {
        start(true);
        // While held, the filter has only a blank placeholder and the list shows the loading row.
        assertEquals(asList(" "), shown(filter()));
        assertEquals("F|L|E", rows());
        release();
        // externals (Trgovina, Zunanja) and 6161 are left out
        assertEquals(asList("Novice", "Glasba", "Kultura", "Univerza", "Napovednik", "Prazna"), shown(filter()));
        assertEquals(LATEST, rows());
        tap("Novice");
        // Choosing a top-level section loads its first page from offset 0 and opens a second
        // filter level with its children.
        assertTrue(requested("/appi/section/121/0"));
        assertEquals(asList("Politika", "Druzba"), shown(filter().getChildAt(1)));
        tap("Politika");
        assertEquals("F|B:Politika|C:Politični uredniški izbor|C:Zadnje objave|" + POLITIKA + "|E", rows());
        // Positions 8 to 12 of the shown texts start right after the filter's texts. They are the
        // subscribe row, its Info link, the editorial container and the first article.
        assertEquals(asList("Naročnina na oddajo Politika", "Info", "Politični uredniški izbor", "Politika", "Clanek 1"),
                shown(rv).subList(8, 13));
    }

    @Test
    public void levelsOpenAndCloseWithOneSelectedPerLevel() throws Exception {
        start(false);
        // This is the height of the filter with a single level open; each open level adds the same
        // height.
        int h = filter().getHeight();
        tap("Novice");
        assertEquals(2 * h, filter().getHeight());
        assertTrue(rows().startsWith("F|C:Zadnje objave|Clanek 51|Clanek 21|"));
        tap("Glasba");
        assertEquals(asList("Plosce"), shown(filter().getChildAt(1)));
        // The selected entry takes the primary text colour, while the others in its level keep the
        // primary colour.
        assertEquals(ContextCompat.getColor(a, R.color.my_primary_text), find(rv, "Glasba").getCurrentTextColor());
        assertEquals(ContextCompat.getColor(a, R.color.my_primary), find(rv, "Novice").getCurrentTextColor());
        assertEquals("F|C:Glasbeni uredniški izbor|C:Zadnje objave|Clanek 34|Clanek 33|Clanek 32|Clanek 31|E", rows());
        tap("Plosce");
        assertEquals("F|B:Plosce|C:Zadnje objave|Clanek 34|Clanek 33|Clanek 32|Clanek 31|E", rows());
        // Tapping the selected child again unselects it, so the list falls back to its parent
        // section 123, reloaded from offset 0.
        tap("Plosce");
        assertTrue(requested("/appi/section/123/0"));
        assertEquals("F|C:Glasbeni uredniški izbor|C:Zadnje objave|Clanek 34|Clanek 33|Clanek 32|Clanek 31|E", rows());
        assertEquals(2, filter().getChildCount());
        // Tapping the selected top-level entry closes the second level and returns to the latest
        // feed.
        tap("Glasba");
        assertEquals(1, filter().getChildCount());
        assertEquals(h, filter().getHeight());
        assertTrue(requested("/appi/latest/0"));
        assertEquals(LATEST, rows());
    }

    @Test
    public void leafSectionsInfoSubscribeAndEditorialPicks() throws Exception {
        start(false);
        tap("Novice");
        tap("Politika");
        tap("Info");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(d).getTitle());
        assertTrue(shadowOf((WebView) d.findViewById(R.id.info_popup_text)).getLastLoadData().data.contains("O politiki."));
        d.dismiss();
        tap("Naročnina na oddajo Politika");
        assertEquals("Naročnina: Politika", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tap("Druzba");
        // Druzba's subscribe row has no Info link.
        assertNull(find(rv, "Info"));
        assertEquals("F|B:Druzba|C:Družbeni uredniški izbor|C:Zadnje objave|Clanek 51|E", rows());
        // Each pair is a section and the editorial container expected after its subscribe row.
        // Napovednik expects none, so the latest container follows directly.
        String[][] picks = {{"Kultura", "C:Kulturni uredniški izbor|"}, {"Univerza", "C:Univerzitetni uredniški izbor|"}, {"Napovednik", ""}};
        for (String[] p : picks) {
            tap(p[0]);
            assertTrue(rows(), rows().startsWith("F|B:" + p[0] + "|" + p[1] + "C:Zadnje objave|Clanek"));
        }
    }

    @Test
    public void scrollingLoadsPagesUntilTheEndOfTheData() throws Exception {
        start(false);
        scrollToEnd();
        // The latest feed pages by page number (1, then 2), while a section pages by article
        // offset (20, then 40).
        assertTrue(requested("/appi/latest/1"));
        assertTrue(rows(), rows().endsWith("|Clanek 11|Clanek 10|Clanek 9|Clanek 8|Clanek 7|Clanek 6|Clanek 5|Clanek 4|Clanek 3|Clanek 2|Clanek 1|E"));
        scrollToEnd();
        assertTrue(requested("/appi/latest/2"));
        // Page 2 adds nothing, so the list still ends at Clanek 1 and the end row.
        assertTrue(rows(), rows().endsWith("|Clanek 2|Clanek 1|E"));
        tap("Novice");
        tap("Politika");
        scrollToEnd();
        assertTrue(requested("/appi/section/125/20"));
        assertEquals("F|B:Politika|C:Politični uredniški izbor|C:Zadnje objave|" + POLITIKA + "|Clanek 1|E", rows());
        scrollToEnd();
        assertTrue(requested("/appi/section/125/40"));
        // The page at offset 40 is empty, so the list is unchanged from the page before.
        assertEquals("F|B:Politika|C:Politični uredniški izbor|C:Zadnje objave|" + POLITIKA + "|Clanek 1|E", rows());
    }

    @Test
    public void emptySectionShowsTheErrorRow() throws Exception {
        start(false);
        tap("Prazna");
        assertEquals("F|B:Prazna|X:Napaka v povezavi.|E", rows());
        // An empty section shows the subscribe row and then the error block: a face, the message
        // and a retry button.
        assertEquals(asList("Naročnina na oddajo Prazna", ":(", "Napaka v povezavi.", "Osveži"), shown(rv).subList(6, 10));
    }

    @Test
    public void groupWithoutSidOpensItsLevelAndShowsTheHint() throws Exception {
        station.server.stop();
        // This test swaps in a server built from the group fixture file in place of the default
        // data.
        station.server = StationServer.start(new String(Files.readAllBytes(Paths.get("src/test/resources/archive-group.json")), "UTF-8"));
        start(false);
        tap("Skupina");
        assertTrue(requested("/appi/section/-11/0"));
        assertEquals(asList("Oddaja"), shown(filter().getChildAt(1)));
        assertEquals("F|X:Iz menija izberite oddajo, ki vas zanima.|E", rows());
        // The hint uses the error row but offers no retry button.
        assertNull(find(rv, "Osveži"));
    }

    @Test
    public void pullToRefreshReloadsTheSelectionFromTheStart() throws Exception {
        start(false);
        tap("Novice");
        tap("Politika");
        scrollToEnd();
        // The drag only refreshes when the list is scrolled back to its top.
        rv.scrollTo(0, 0);
        StationServer.requests.clear();
        // The list's parent is the SwipeRefreshLayout, cast as such below.
        View s = (View) rv.getParent();
        long t = SystemClock.uptimeMillis();
        // A downward drag of 300 px, from y 100 to y 400, with a first small move of 50 px.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        for (int[] e : drag) s.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        settle();
        assertTrue(requested("/appi/section/125/0"));
        assertEquals("F|B:Politika|C:Politični uredniški izbor|C:Zadnje objave|" + POLITIKA + "|E", rows());
        // Once the reload finishes, the spinner must stop.
        assertFalse(((SwipeRefreshLayout) s).isRefreshing());
    }

    @Test
    public void offlineShowsTheErrorRowWhoseButtonRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // Reports a disconnected Wi-Fi network, so the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The pattern matches every path, so each server request fails as well.
        StationServer.failing.add(".*");
        start(true);
        // While the loads are still held, the offline state already shows the error row inside the
        // filter and end rows.
        assertEquals("F|X:Napaka v povezavi.|E", rows());
        release();
        // the section tree could not be read: only the error row is left
        assertEquals("X:Napaka v povezavi.", rows());
        shadowOf(cm).setActiveNetworkInfo(on);
        StationServer.failing.clear();
        // The network and the server are restored first, so the retry loads the full latest feed.
        tap("Osveži");
        assertEquals(LATEST, rows());
    }
}
