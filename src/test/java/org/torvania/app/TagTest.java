/*
 * Robolectric tests of the tag screen reached from article 1's "Volitve" tag. They cover its title
 * and first page of rows, paging on scroll with a failed page that is retried, and a first page
 * that comes back empty or fails. StationServer.failing takes path patterns whose matching
 * requests the test server fails. StationServer.requests records each request as host and path.
 */
package org.torvania.app;

import static org.junit.Assert.*;
import static org.torvania.app.StationRule.*;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TagTest {
    @Rule public StationRule station = new StationRule();

    /** Article 1's tag "Volitve" opens the tag's screen. */
    static OpenTag elections() throws Exception {
        main();
        OpenArticle a = open(OpenArticle.class, new Intent().putExtra("id", "1"));
        tap(a.findViewById(R.id.article_tags_container), "Volitve");
        return open(OpenTag.class, StationRule.next(a));
    }

    @Test
    public void tag() throws Exception {
        OpenTag t = elections();
        assertEquals("Volitve", t.toolbar.getTitle());
        // The first page holds 20 rows; later pages are requested at offsets 20 and 40, as the
        // scrolling test shows.
        assertEquals(20, rows(t.tagRecycler).getChildCount());
        tap(rows(t.tagRecycler).getChildAt(0), "Clanek 21");
        assertEquals("21", StationRule.next(t).getStringExtra("id"));
    }

    @Test
    public void scrolling() throws Exception {
        OpenTag t = elections();
        StationServer.failing.add("/appi/tag/.*"); // the next page fails first: the error row follows the list
        t.tagRecycler.scrollBy(0, 100000);
        StationRule.settle(10000);
        // 20 article rows, plus the error row that the failed next page puts after the list.
        assertEquals(21, rows(t.tagRecycler).getChildCount());
        StationServer.failing.clear();
        tap(t.tagRecycler, "Osveži");
        StationRule.settle(10000);
        // The retry asks again for the same offset-20 page.
        assertTrue(StationServer.requests.contains("station.example /appi/tag/1/20"));
        assertNotNull(find(t.tagRecycler, "Clanek 1"));
        t.tagRecycler.scrollBy(0, 100000);
        StationRule.settle(10000);
        assertTrue(StationServer.requests.contains("station.example /appi/tag/1/40"));
        // The count is still 21 after the offset-40 load, so that page adds no row.
        assertEquals(21, rows(t.tagRecycler).getChildCount());
    }

    @Test
    public void emptyOrFailedFirstPage() throws Exception {
        main();
        OpenArticle a = open(OpenArticle.class, new Intent().putExtra("id", "1"));
        tap(a.findViewById(R.id.article_tags_container), "Volitve");
        Intent i = StationRule.next(a);
        // the tag's articles are gone by the time its screen loads: its first page comes empty
        station.server.stop();
        // The new server's data keeps the tag but lists no articles.
        station.server = StationServer.start("{\"articles\":[],\"tags\":[{\"tid\":1,\"display\":\"Volitve\",\"type\":\"general\"}]}");
        OpenTag t = null;
        for (int k = 0; k < 2; k++) { // then a failed first page
            // s is a separate, effectively final copy for the lambda below, while t keeps the last
            // screen for the retry.
            OpenTag s = t = open(OpenTag.class, i);
            assertTrue(idleUntil(() -> find(s.tagRecycler, "Napaka v povezavi.") != null, 10000));
            // The error row is the only row, both when the page is empty and when it fails.
            assertEquals(1, rows(s.tagRecycler).getChildCount());
            StationServer.failing.add("/appi/tag/.*");
        }
        // the station answers again: "Osveži" loads the first page
        station.server.stop();
        StationServer.failing.clear();
        station.server = StationServer.start(data("/station-test.json"));
        tap(t.tagRecycler, "Osveži");
        settle(10000);
        assertEquals(20, rows(t.tagRecycler).getChildCount());
        assertNotNull(find(t.tagRecycler, "Clanek 21"));
    }
}
