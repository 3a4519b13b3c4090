package org.torvania.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import station.AppStart;
import station.StationServer;

/**
 * Per test: starts the station stand-in on test data (default src/test/resources/station-test.json),
 * resets the app's static state and sets up the device's part (AppStart.device: media lengths
 * AppStart.LENGTH, the bound radio service, a fresh Picasso).
 * Use as {@code @Rule public StationRule station = new StationRule();}
 * Its static methods are the steps the tests share: opening screens, finding and tapping views.
 */
public class StationRule extends ExternalResource {
    private final String resource;
    public StationServer server;
    /** The radio service every bindService call gets (see AppStart.device). */
    public RadioStreamService service;

    public StationRule() { this("/station-test.json"); }

    public StationRule(String resource) { this.resource = resource; }

    @Override
    protected void before() throws Throwable {
        // These statics outlive a test in the same JVM; resetting them makes each test start from
        // the first page with nothing playing.
        FeedLoader.offset = 0;
        ArchiveDataLoader.offset = 0;
        ArchiveDataLoader.id = 0;
        ArchiveDataLoader.prev_id = 0;
        ArchiveDataLoader.dtmStr = null;
        CategoryDataLoader.id = 0;
        CategoryDataLoader.offset = 0;
        TagDataLoader.id = 0;
        TagDataLoader.offset = 0;
        RadioStreamService.playstate = RadioStreamService.STATE_NONE;
        RadioStreamService.currPlayingArticle = null;
        service = AppStart.device();
        // Failure patterns and the request log from an earlier test must not carry over.
        StationServer.failing.clear();
        StationServer.requests.clear();
        server = StationServer.start(data(resource));
    }

    /** The text of a test data file (src/test/resources). */
    public static String data(String resource) throws IOException {
        try (InputStream in = StationRule.class.getResourceAsStream(resource)) {
            // "\\A" matches only the start of input, so next() returns the whole file; an empty
            // file throws here, and a missing resource gives a null stream.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Override
    protected void after() {
        if (server != null) server.stop();
        // Cleared again so no failure pattern outlives the test.
        StationServer.failing.clear();
    }

    /** Runs the main looper in 50 ms steps (real threads get time too) until done is true or max ms pass. */
    public static boolean idleUntil(BooleanSupplier done, long maxMillis) throws InterruptedException {
        // This is wall-clock time: each pass advances the looper 50 ms, then sleeps 20 ms so
        // background threads run. The condition is checked once more after the deadline.
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Lets the loads finish: idles until no request has reached the stand-in for 1 s (at most max ms). */
    public static void settle(long maxMillis) throws InterruptedException {
        // Arrays so the lambda can update them; -1 makes the first call record a start time. E.g.
        // the count stops at 4 at 2.3 s, so this returns true after 3.3 s.
        final int[] last = {-1};
        final long[] since = {0};
        idleUntil(() -> {
            int n = StationServer.requests.size();
            if (n != last[0]) { last[0] = n; since[0] = System.currentTimeMillis(); }
            return System.currentTimeMillis() - since[0] > 1000;
        }, maxMillis);
    }

    /** The intent as the device hands it over: through a Parcel. */
    public static Intent parcel(Intent intent) {
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            // Rewound so reading starts at the intent's first byte.
            p.setDataPosition(0);
            // Only what survives writing and reading reaches the new screen, as on a device.
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** The next activity the given one started, parcelled; null if none. */
    public static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so each call returns the
        // following start.
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i == null ? null : parcel(i);
    }

    /** The app's start, its first loads done. */
    public static MainActivity main() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(15000);
        return m;
    }

    /** The screen built from the intent the app made, its loads done. */
    public static <T extends Activity> T open(Class<T> cls, Intent i) throws Exception {
        assertNotNull(i);
        T a = Robolectric.buildActivity(cls, i).setup().get();
        // Returns once no request has arrived for 1 s, rather than after a fixed wait.
        settle(10000);
        return a;
    }

    /** The article screen built from the intent, once its content is shown (the loading spinner gone). */
    public static OpenArticle article(Intent i) throws Exception {
        assertNotNull(i);
        OpenArticle a = Robolectric.buildActivity(OpenArticle.class, i).setup().get();
        // Returns after 10 s even if the spinner stays; the caller then sees the unloaded screen.
        idleUntil(() -> a.findViewById(R.id.article_loading).getVisibility() == View.GONE, 10000);
        return a;
    }

    /** The current tab, opened by its tab, loads done. */
    public static View current() throws Exception {
        MainActivity m = main();
        // Tab 0 is the current-program tab.
        m.tabLayout.getChildAt(0).performClick();
        settle(10000);
        return m.viewPager;
    }

    /** The first TextView under root showing the text, itself and its parents up to root visible; null if none. */
    public static TextView find(View root, String text) {
        // An INVISIBLE or GONE view hides its whole subtree; the search is depth-first, in child
        // order.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** The texts shown under v (as find sees them), in order. */
    public static List<String> shown(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Taps the text's nearest clickable view, as a finger would. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** The text of the TextView with the id under v. */
    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The rows of a list (the stand-in RecyclerView holds them in one vertical layout). */
    public static ViewGroup rows(View list) {
        // Child 0 is that layout; its children are the rows.
        return (ViewGroup) ((ViewGroup) list).getChildAt(0);
    }
}
