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
        assertEquals(20, rows(t.tagRecycler).getChildCount());
        tap(rows(t.tagRecycler).getChildAt(0), "Clanek 21");
        assertEquals("21", StationRule.next(t).getStringExtra("id"));
    }

    @Test
    public void scrolling() throws Exception {
        OpenTag t = elections();
        t.tagRecycler.scrollBy(0, 100000);
        StationRule.settle(10000);
        assertTrue(StationServer.requests.contains("station.example /appi/tag/1/20"));
        assertNotNull(find(t.tagRecycler, "Clanek 1"));
        t.tagRecycler.scrollBy(0, 100000);
        StationRule.settle(10000);
        assertTrue(StationServer.requests.contains("station.example /appi/tag/1/40"));
        assertEquals(21, rows(t.tagRecycler).getChildCount());
    }

    @Test
    public void failedFirstPage() throws Exception {
        StationServer.failing.add("/appi/tag/.*");
        OpenTag t = elections();
        assertEquals(1, rows(t.tagRecycler).getChildCount());
        assertNotNull(find(t.tagRecycler, "Napaka v povezavi."));
    }
}
