/*
 * Checks the app's first tab, which fills a container with five children from a station server
 * that serves "/current-test.json": an up-next part, a day-room team part, a music part, an
 * upcoming part and one more child. start() opens the tab and keeps the container in fill.
 * titles() and HomeFeedTest.text() flatten views into "|"-joined strings, and tap() clicks into a
 * part and checks which screen the click starts. assertTeam() and assertLinesReadable() check
 * content that depends on the hour or on colours. Tests that change or fail server parts do so
 * before start(), because the loads run inside it.
 */
package org.torvania.app;

import static org.junit.Assert.*;
import static org.torvania.app.HomeFeedTest.text;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import station.StationServer;

/** Data: a schedule of four slots (so the code always takes slot 1 as next), four team slots, four entries each. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CurrentTabTest {
    /**
     * Serves this JSON file for the app's requests; a test may stop the server and put an edited
     * one in station.server before start().
     */
    @Rule public StationRule station = new StationRule("/current-test.json");
    /**
     * The expected titles() of the whole tab in screen order: each container, element and footer
     * title, each followed by "|".
     */
    static final String ALL = "Naslednje na programu|Današnji program|Dnevna soba|Glasbene opreme|Plosca 34|Plosca 33|"
            + "Plosca 32|Pretekle glasbene opreme|Napovedi|Napoved 41|Napoved 42|Napoved 43|Vse napovedi|";
    MainActivity a;
    ViewGroup fill;

    /** Starts the app, lets the loads finish and opens the first tab. */
    void start() throws Exception {
        // Tab 0 is clicked after launch, and the container must be shown and hold five children
        // once the loads are done.
        a = StationRule.main();
        ((ViewGroup) a.findViewById(R.id.tabLayout)).getChildAt(0).performClick();
        fill = a.findViewById(R.id.current_toFill);
        assertTrue(fill.isShown());
        // The five children appear even when the loads fail, as the error test checks again after
        // a refresh.
        assertEquals(5, fill.getChildCount());
    }

    /** Texts of the container, element and footer titles. */
    static String titles(View v) {
        // A TextView counts only if its id is one of the three title ids; any other TextView gives
        // "".
        int id = v.getId();
        if (v instanceof TextView) return id == R.id.container_title || id == R.id.article_title
                || id == R.id.footer_title ? ((TextView) v).getText() + "|" : "";
        String s = "";
        // Recurses into ViewGroup children in order, so the result is a depth-first join of
        // titles; a plain View fails the loop test and gives "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += titles(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** Taps child n of part p (0 title, then a separator before each element and the footer). */
    Intent tap(int p, int n, Class<?> opens) {
        ((ViewGroup) ((ViewGroup) ((ViewGroup) fill.getChildAt(p)).getChildAt(0)).getChildAt(0)).getChildAt(n).performClick();
        // StationRule.next() gives the intent the click started. For example, in part 2 child 0 is
        // the title, 2, 4 and 6 are the three elements and 8 is the footer, which opens
        // OpenCategory.
        Intent i = StationRule.next(a);
        assertEquals(opens.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * The device clock's hour, 0 to 23.
     */
    static int hour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /** The day-room part as the code picks it at hour h0 (before the load) or now; day is shown from 07:00. */
    void assertTeam(int h0, String day) {
        // The shown text of part 1, the day-room part.
        String t = text(fill.getChildAt(1));
        boolean ok = false;
        // Both the hour before the load and the hour now are tried, because the hour may change
        // between the two; either match passes.
        for (int h : new int[] {h0, hour()}) {
            // Slot index from the hour: before 11 gives 0, 11 to 14 gives 1, 15 to 18 gives 2 and
            // 19 on gives 3. At h=16, for example, the expected text is "DVOJKA|Špiker: A2|Tehnik:
            // T2|Glasbene opreme: G2|".
            int i = h < 11 ? 0 : h < 15 ? 1 : h < 19 ? 2 : 3;
            // A given day text, such as the error element's text, replaces the team lines.
            String d = day != null ? day : new String[] {"JUTRANJC", "ENKA", "DVOJKA", "TROJKA"}[i] + "|Špiker: A" + i
                    + "|Tehnik: T" + i + "|Glasbene opreme: G" + i + "|";
            // Before 07:00 the part has a different shape whatever day is, so only the title, one
            // free line and the night-music line are matched.
            ok |= h < 7 ? t.matches("Dnevna soba\\|[^|]+\\|Trenutno se predvaja:\nNočna glasba\n\\|") : t.equals("Dnevna soba|" + d);
        }
        assertTrue(t, ok);
    }

    /** Relative luminance of an sRGB colour. */
    static double luminance(int c) {
        // The weights apply to red, green and blue in that order, after each channel is linearised
        // from sRGB.
        double l = 0, w[] = {0.2126, 0.7152, 0.0722};
        for (int k = 0; k < 3; k++) {
            // k=0 shifts by 16 (red), k=1 by 8 (green) and k=2 by 0 (blue); alpha is ignored, so
            // white gives 1.0 and black gives 0.
            double s = (c >> (16 - 8 * k) & 255) / 255.0;
            // For example s=0.5 is above the threshold and gives ((0.5+0.055)/1.055)^2.4, about
            // 0.214.
            l += w[k] * (s <= 0.03928 ? s / 12.92 : Math.pow((s + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /** Each shown line of part p's program element stands out from the nearest background drawn behind it (contrast 4.5). */
    void assertLinesReadable(int p) {
        // program_text holds one TextView per line.
        ViewGroup lines = fill.getChildAt(p).findViewById(R.id.program_text);
        for (int i = 0; i < lines.getChildCount(); i++) {
            TextView t = (TextView) lines.getChildAt(i);
            if (t.getVisibility() != View.VISIBLE) continue;
            View b = t;
            while (!(b.getBackground() instanceof ColorDrawable)) b = (View) b.getParent();
            double l1 = luminance(t.getCurrentTextColor()), l2 = luminance(((ColorDrawable) b.getBackground()).getColor());
            // Contrast ratio (lighter + 0.05) / (darker + 0.05): white on black gives 1.05 / 0.05
            // = 21, and each line needs at least 4.5.
            assertTrue(t.getText() + " on its card", (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05) >= 4.5);
        }
    }

    @Test
    public void currentTabShowsNextTeamMusicAndUpcoming() throws Exception {
        // The hour is read before start() so assertTeam() can also accept the slot picked at load
        // time.
        int h = hour();
        start();
        assertEquals(ALL, titles(fill));
        assertEquals("Naslednje na programu|08:00|Clanek 1|Novice|Ana Kos|Današnji program|", text(fill.getChildAt(0)));
        assertTeam(h, null);
        assertLinesReadable(0);
        assertLinesReadable(1);

        // Child 2 of part 0 is its only element, the next slot's article.
        assertEquals("1", tap(0, 2, OpenArticle.class).getStringExtra("id"));
        // Child 4 of part 0 is the footer, which passes the whole schedule of four slots to
        // OpenProgram.
        assertEquals(4, ((List<?>) tap(0, 4, OpenProgram.class).getSerializableExtra("data")).size());
        assertEquals("34", tap(2, 2, OpenArticle.class).getStringExtra("id"));
        assertEquals(589, tap(2, 8, OpenCategory.class).getIntExtra("id", -1));
        // The upcoming footer opens category id 0 and passes its list in a bundle: four entries,
        // the last with id 44, although the part shows three.
        Intent i = tap(3, 8, OpenCategory.class);
        assertEquals(0, i.getIntExtra("id", -1));
        List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) i.getBundleExtra("data").getSerializable("data");
        assertEquals(4, list.size());
        assertEquals(44, list.get(3).get("id"));
        // Child 6 is the third shown upcoming element.
        assertEquals("43", tap(3, 6, OpenArticle.class).getStringExtra("id"));
    }

    /** Also: a slot whose content list is empty leaves the rest of the schedule. */
    @Test
    public void nextSlotWithSectionOpensCategory() throws Exception {
        // The server is replaced before start(): "content":1 becomes section 589, and "Glasbeni
        // blok" gets an empty content list.
        station.server.stop();
        station.server = StationServer.start(StationRule.data("/current-test.json").replace("\"content\":1", "\"section\":589")
                .replace("\"Glasbeni blok\"", "\"Glasbeni blok\",\"content\":[]"));
        start();
        // The next element now shows the section name in place of an article.
        assertEquals("Naslednje na programu|08:00|Plosce|Plosce|Postaja Kampus|Današnji program|", text(fill.getChildAt(0)));
        Intent i = tap(0, 2, OpenCategory.class);
        assertEquals(589, i.getIntExtra("id", -1));
        assertEquals("Plosce", i.getStringExtra("name"));
    }

    @Test
    public void failedPartsShowErrorElementsAndRefreshReplacesThem() throws Exception {
        // Request paths that match these patterns fail, so all four data parts fail during
        // start().
        StationServer.failing.add("/appi/(section|team|schedule|upcoming)/.*");
        int h = hour();
        start();
        // The error element's shown texts, in order: an icon line, the message and the retry
        // button.
        String err = ":(|Napaka v povezavi.|Osveži|";
        assertEquals("Naslednje na programu|" + err + "Današnji program|", text(fill.getChildAt(0)));
        // The team part shows the same error in place of the team lines, except before 07:00.
        assertTeam(h, err);
        assertEquals("Glasbene opreme|" + err + "Pretekle glasbene opreme|", text(fill.getChildAt(2)));
        assertEquals("Napovedi|" + err + "Vse napovedi|", text(fill.getChildAt(3)));

        // the station answers again: "Osveži" reloads the tab
        StationServer.failing.clear();
        // The hour is read again because the refresh reloads the team part.
        h = hour();
        StationRule.tap(fill, "Osveži");
        // Lets the reload run for up to 10 seconds.
        StationRule.settle(10000);
        assertEquals(5, fill.getChildCount());
        assertEquals(ALL, titles(fill));
        assertTeam(h, null);

        // a pull to refresh reloads it too, here with the upcoming list failing
        StationServer.failing.add("/appi/upcoming/.*");
        // The drag goes to fill's grandparent, the view that reacts to a pull.
        HomeFeedTest.pull((View) fill.getParent().getParent());
        assertEquals(5, fill.getChildCount());
        assertEquals("Napovedi|" + err + "Vse napovedi|", text(fill.getChildAt(3)));
        assertEquals("Glasbene opreme|Plosca 34|Plosca 33|Plosca 32|Pretekle glasbene opreme|", titles(fill.getChildAt(2)));
    }
}
