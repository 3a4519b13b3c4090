/*
 * Checks article audio playback through RadioStreamService under Robolectric, using the service's
 * MediaPlayer shadow and the static playstate. open() taps an article in the home feed and waits
 * until the article is bound to the service. Later steps read the player's position, the
 * notification text and the button icons. Positions are compared with a one-second tolerance
 * because seeks finish asynchronously. The tests cover play, pause and resume, time links and the
 * seek bar, a link without audio, a source that cannot be set, reopening from the now-playing bar
 * with a notification swipe, and switching between radio and article.
 */
package org.torvania.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.torvania.app.RadioStreamService.playstate;
import static org.torvania.app.StationRule.*;

import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import station.AppStart;
import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleAudioTest {
    @Rule public StationRule station = new StationRule();

    /**
     * Opening from the home feed goes through the intent MainActivity started. The wait ends once
     * the activity holds its stream, which the first test shows is the station's service.
     */
    OpenArticle open(MainActivity main) throws Exception {
        tap(main.findViewById(R.id.home_recycler), "Clanek 1");
        OpenArticle a = article(StationRule.next(main));
        assertTrue(StationRule.idleUntil(() -> a.stream != null, 2000));
        return a;
    }

    static void await(int state) throws Exception {
        // playstate is static on the service, so it can be polled without holding a reference to
        // any activity.
        assertTrue(StationRule.idleUntil(() -> playstate == state, 5000));
    }

    int position() {
        return station.service.mediaPlayer.getCurrentPosition();
    }

    /** The player gets to ms (seeks complete asynchronously, as on a device). */
    void at(int ms) throws Exception {
        // Accepts any position within 1000 ms of the target. For example, a target of 45000 passes
        // between 44001 and 45999.
        assertTrue("at " + ms, StationRule.idleUntil(() -> Math.abs(position() - ms) < 1000, 2000));
    }

    String notificationText() {
        Notification n = RadioTest.notification(station.service);
        // Returns null when the service has no notification, which is the case while paused.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void articleAudioPlaysPausesResumes() throws Exception {
        MainActivity main = main();
        OpenArticle a = open(main);
        assertEquals(View.VISIBLE, a.findViewById(R.id.article_player).getVisibility());
        assertSame(station.service, a.stream);
        // Before the player is prepared, the time shows dashes for both position and length.
        assertEquals("--:--/--:--", text(a, R.id.article_time));
        View button = a.findViewById(R.id.playstop_article);
        button.performClick();
        // The click first sets the buffering state synchronously; the playing state follows once
        // the player is ready.
        assertEquals(RadioStreamService.STATE_ARTICLE_BUFFERING, playstate);
        await(RadioStreamService.STATE_ARTICLE);
        assertEquals(DataSource.toDataSource("http://station.example/files/1.mp3"), shadowOf(station.service.mediaPlayer).getDataSource());
        assertEquals(AppStart.LENGTH, ((SeekBar) a.findViewById(R.id.seekbar_article)).getMax());
        // The condition is never true, so this just lets 1.5 s of looper time pass for the clock
        // to advance.
        StationRule.idleUntil(() -> false, 1500);
        // AppStart.LENGTH is shown as 03:00, and the position after about 1.5 s is a single-digit
        // second.
        assertTrue(text(a, R.id.article_time), text(a, R.id.article_time).matches("00:0\\d/03:00"));
        assertEquals(text(a, R.id.article_time), text(main, R.id.now_playing_subtitle));
        assertEquals("Clanek 1", text(main, R.id.now_playing_title));
        assertEquals("Predvaja se Clanek 1", notificationText());
        assertEquals(R.drawable.ic_media_pause, RadioTest.icon(a, R.id.playstop_article));

        button.performClick();
        assertEquals(RadioStreamService.STATE_ARTICLE_PAUSED, playstate);
        assertFalse(station.service.mediaPlayer.isPlaying());
        // Pausing removes the notification.
        assertNull(notificationText());
        assertEquals(R.drawable.ic_media_play, RadioTest.icon(a, R.id.playstop_article));
        int paused = position();
        button.performClick();
        assertEquals(RadioStreamService.STATE_ARTICLE, playstate);
        assertTrue(station.service.mediaPlayer.isPlaying());
        at(paused);
        assertEquals("Predvaja se Clanek 1", notificationText());
    }

    @Test
    public void timeLinksAndSeekBarSeek() throws Exception {
        MainActivity main = main();
        OpenArticle a = open(main);
        OpenArticle.WebAppInterface izjava = (OpenArticle.WebAppInterface)
                shadowOf((WebView) a.findViewById(R.id.open_article_content)).getJavascriptInterface("Izjava");
        // Time-link arguments are whole seconds as strings, so "65" means 65000 ms.
        izjava.onClick("65");                 // nothing playing yet: starts the audio there
        await(RadioStreamService.STATE_ARTICLE);
        at(65000);
        izjava.onClick("30");                 // playing: seeks
        at(30000);
        StationRule.idleUntil(() -> false, 2000);
        View button = a.findViewById(R.id.playstop_article);
        button.performClick();
        izjava.onClick("90");                 // paused: resumes there
        assertEquals(RadioStreamService.STATE_ARTICLE, playstate);
        assertTrue(station.service.mediaPlayer.isPlaying());
        at(90000);
        StationRule.idleUntil(() -> false, 2000);
        button.performClick();
        int paused = position();
        button.performClick();                // the button resumes where it paused
        at(paused);

        SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar_article);
        assertTrue(bar.getWidth() > 0);
        // x sits a quarter of the way along the track between the paddings. With a 3:00 length,
        // that is 180000 / 4 = 45000 ms.
        float y = bar.getHeight() / 2f, x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 4f;
        long t = SystemClock.uptimeMillis();
        // Pressing near the right end and then moving left makes this a drag, so the final
        // position comes from the release point.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 10, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        at(45000);
    }

    /** A time link in an article without audio, called as the WebView's bridge calls: on its own thread. */
    @Test
    public void timeLinkWithoutAudio() throws Exception {
        station.server.stop();
        // Injects a body with a five-second time link into article 42 of the test data. That
        // article has no audio.
        station.server = StationServer.start(data("/station-test.json").replace("\"cid\":42,",
                "\"cid\":42,\"body\":\"<span class='time-link' data-seconds='5'>0:05</span>\","));
        main();
        OpenArticle a = article(new Intent().putExtra("id", "42"));
        OpenArticle.WebAppInterface izjava = (OpenArticle.WebAppInterface)
                shadowOf((WebView) a.findViewById(R.id.open_article_content)).getJavascriptInterface("Izjava");
        // A one-element array carries any throwable out of the bridge thread's lambda.
        Throwable[] thrown = {null};
        Thread bridge = new Thread(() -> {
            try { izjava.onClick("5"); } catch (Throwable t) { thrown[0] = t; }
        });
        bridge.start();
        bridge.join();
        // Gives any work posted from the bridge thread time to run on the main looper before the
        // checks.
        StationRule.idleUntil(() -> false, 500);
        assertNull(thrown[0]);
        // Without audio, the link must not start playback.
        assertEquals(RadioStreamService.STATE_NONE, playstate);
    }

    /** Audio whose source can't be set: the player stays stopped (and is not prepared, which a device refuses). */
    @Test
    public void audioThatCannotBeSet() throws Exception {
        OpenArticle a = open(main());
        // Setting this data source now throws, as an unreadable file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://station.example/files/1.mp3"), new IOException("unreadable"));
        // EMULATE makes the shadow player treat calls in an invalid state as a device does, rather
        // than tolerating them.
        shadowOf(station.service.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        a.findViewById(R.id.playstop_article).performClick();
        assertEquals(RadioStreamService.STATE_NONE, playstate);
        assertNull(notificationText());
    }

    @Test
    public void nowPlayingBarReopensAndDismissPauses() throws Exception {
        MainActivity main = main();
        open(main).findViewById(R.id.playstop_article).performClick();
        await(RadioStreamService.STATE_ARTICLE);
        // Tapping the now-playing bar opens the playing article again as a new activity.
        main.findViewById(R.id.now_playing_layout).performClick();
        OpenArticle b = article(StationRule.next(main));
        SeekBar bar = (SeekBar) b.findViewById(R.id.seekbar_article);
        // The new activity must pick up the running playback: its seek bar gets the length and a
        // nonzero progress.
        assertTrue(StationRule.idleUntil(() -> bar.getMax() == AppStart.LENGTH && bar.getProgress() > 0, 3000));
        assertEquals(R.drawable.ic_media_pause, RadioTest.icon(b, R.id.playstop_article));
        assertTrue(text(b, R.id.article_time).endsWith("/03:00"));

        // the user swipes the notification away: the system delivers its delete intent
        int at = position();
        // Takes the intent the notification's delete PendingIntent wraps and delivers it straight
        // to onStartCommand.
        Intent stop = shadowOf(RadioTest.notification(station.service).deleteIntent).getSavedIntent();
        station.service.onStartCommand(stop, 0, 1);
        assertEquals(RadioStreamService.STATE_ARTICLE_PAUSED, playstate);
        assertFalse(station.service.mediaPlayer.isPlaying());
        // The swipe pauses in place: the position does not move.
        assertEquals(at, position());
        assertEquals(R.drawable.ic_media_play, RadioTest.icon(b, R.id.playstop_article));
    }

    @Test
    public void radioAndArticleSwitch() throws Exception {
        MainActivity main = main();
        OpenArticle a = open(main);
        a.findViewById(R.id.playstop_article).performClick();
        await(RadioStreamService.STATE_ARTICLE);
        RadioTest.tapRow(main);
        await(RadioStreamService.STATE_RADIO);
        // While the radio plays, the current article id is "-1".
        assertEquals("-1", RadioStreamService.currPlayingArticle);
        assertEquals(DataSource.toDataSource("http://stream.example:8000/live-32"), shadowOf(station.service.mediaPlayer).getDataSource());
        assertTrue(station.service.mediaPlayer.isPlaying());
        assertEquals("Predvaja se Eter FM", notificationText());
        // The player image switches between two drawables to show whether the radio or an article
        // is playing.
        assertEquals(R.drawable.radio_student_invert_black, RadioTest.icon(main, R.id.player_image));

        a.findViewById(R.id.playstop_article).performClick();
        await(RadioStreamService.STATE_ARTICLE);
        assertEquals("1", RadioStreamService.currPlayingArticle);
        assertEquals(DataSource.toDataSource("http://station.example/files/1.mp3"), shadowOf(station.service.mediaPlayer).getDataSource());
        assertTrue(station.service.mediaPlayer.isPlaying());
        assertEquals("Predvaja se Clanek 1", notificationText());
        assertEquals(R.drawable.radio_student_black, RadioTest.icon(main, R.id.player_image));
        assertEquals("Clanek 1", text(main, R.id.now_playing_title));
    }
}
