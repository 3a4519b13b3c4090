/*
 * Checks the navigation drawer. On MainActivity it opens from the toolbar home item, and on other
 * screens from a drag off the start edge. Each of its five buttons closes it and starts a page;
 * the fifth starts a browser view of a donation URL. drawer() finds the NavigationView child of
 * drawer_layout, whose visibility tells open (VISIBLE) from closed (GONE). press() taps one button
 * on an open drawer and checks both effects.
 */
package org.torvania.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.torvania.app.StationRule.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Rule public StationRule station = new StationRule();

    /**
     * Indexes 0 to 3 match PAGES; index 4 has no page class, and press() checks it as an
     * ACTION_VIEW intent.
     */
    static final int[] BUTTONS = {R.id.drawer_button_saved_articles, R.id.drawer_button_about_radio,
            R.id.drawer_button_settings, R.id.drawer_button_subscriptions, R.id.drawer_button_donate};
    static final Class<?>[] PAGES = {OpenSaved.class, OpenAboutRadio.class, OpenSettings.class, ManageSubscriptions.class};

    static View drawer(Activity a) {
        ViewGroup layout = (ViewGroup) a.findViewById(R.id.drawer_layout);
        // Returns the first child of the drawer layout that is a NavigationView.
        for (int i = 0; ; i++) if (layout.getChildAt(i) instanceof NavigationView) return layout.getChildAt(i);
    }

    /** A finger's drag from the screen's start edge inward, dispatched to the screen's window. */
    static void dragFromEdge(Activity a) {
        long t = SystemClock.uptimeMillis();
        // The drag runs at mid-height; x goes 2, 20, 120 and 120 px, so it starts at the edge and
        // ends 118 px inside.
        float y = a.getWindow().getDecorView().getHeight() / 2f;
        int[][] drag = {{MotionEvent.ACTION_DOWN, 2}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_UP, 120}};
        // Events are 20 ms apart after down time t, with meta state 0.
        for (int k = 0; k < drag.length; k++) a.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, drag[k][0], drag[k][1], y, 0));
    }

    /** Taps drawer button k on an open drawer; checks the drawer closed and the page asked for; returns its intent. */
    static Intent press(Activity a, int k) {
        assertEquals(View.VISIBLE, drawer(a).getVisibility());
        a.findViewById(BUTTONS[k]).performClick();
        assertEquals(View.GONE, drawer(a).getVisibility());
        Intent i = StationRule.next(a);
        if (k < 4) {
            assertEquals(PAGES[k].getName(), i.getComponent().getClassName());
        } else {
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals("https://donate.station.example/", i.getDataString());
        }
        return i;
    }

    @Test
    public void mainDrawerOpensTheFivePages() throws Exception {
        // setup() takes the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, drawer(main).getVisibility());
        Intent[] pages = new Intent[5];
        for (int k = 0; k < 5; k++) {
            // The drawer is opened again before each press, since press() checks that the tap
            // closes it.
            shadowOf(main).clickMenuItem(android.R.id.home);
            pages[k] = press(main, k);
        }
        // Builds OpenAboutRadio from the intent its drawer button produced and checks the HTML
        // loaded into its WebView.
        OpenAboutRadio about = Robolectric.buildActivity(OpenAboutRadio.class, pages[1]).setup().get();
        String html = shadowOf((WebView) about.findViewById(R.id.about_radio_content)).getLastLoadData().data;
        assertTrue(html.contains("89,3 MHz"));
    }

    @Test
    public void everyScreenWithTheDrawerHasItsButtons() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Seven screens: the four drawer pages, an article, the page its article_button opens and
        // the page its "Volitve" tag opens.
        Intent[] screens = new Intent[7];
        for (int k = 0; k < 4; k++) {
            main.findViewById(BUTTONS[k]).performClick();
            screens[k] = StationRule.next(main);
        }
        OpenArticle article = article(new Intent(main, OpenArticle.class).putExtra("id", "1"));
        screens[4] = article.getIntent();
        article.findViewById(R.id.article_button).performClick();
        screens[5] = StationRule.next(article);
        tap(article.findViewById(R.id.article_tags_container), "Volitve");
        screens[6] = StationRule.next(article);
        for (int s = 0; s < screens.length; s++) {
            // Screen 4 reuses the article already built; the others are built from their captured
            // intents.
            Activity a = s == 4 ? article : Robolectric.buildActivity(
                    Class.forName(screens[s].getComponent().getClassName()).asSubclass(Activity.class), screens[s]).setup().get();
            StationRule.settle(5000);
            assertEquals(View.GONE, drawer(a).getVisibility());
            dragFromEdge(a);
            // Screens 0 to 6 press buttons 1, 2, 3, 4, 0, 1, 2, so each button is pressed on at
            // least one screen.
            press(a, (s + 1) % 5);
        }
    }
}
