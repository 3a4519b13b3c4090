package org.torvania.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import org.junit.rules.ExternalResource;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import station.AppStart;
import station.StationServer;

/**
 * Per test: starts the station stand-in on test data (default src/test/resources/station-test.json),
 * resets the app's static state and sets up the device's part (AppStart.device: media lengths
 * AppStart.LENGTH, the bound radio service, a fresh Picasso).
 * Use as {@code @Rule public StationRule station = new StationRule();}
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
        FeedLoader.offset = 0;
        ArchiveDataLoader.offset = 0;
        ArchiveDataLoader.id = 0;
        ArchiveDataLoader.prev_id = 0;
        ArchiveDataLoader.dtmStr = null;
        CategoryDataLoader.id = 0;
        CategoryDataLoader.offset = 0;
        TagDataLoader.id = 0;
        TagDataLoader.offset = 0;
        RadioStreamService.playstate = 0;
        RadioStreamService.currPlayingArticle = null;
        service = AppStart.device();
        StationServer.failing.clear();
        StationServer.requests.clear();
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            server = StationServer.start(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Override
    protected void after() {
        if (server != null) server.stop();
        StationServer.failing.clear();
    }

    /** Runs the main looper in 50 ms steps (real threads get time too) until done is true or max ms pass. */
    public static boolean idleUntil(BooleanSupplier done, long maxMillis) throws InterruptedException {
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
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** The next activity the given one started, parcelled; null if none. */
    public static Intent next(Activity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i == null ? null : parcel(i);
    }
}
