/*
 * Checks OpenCategory's section list under Robolectric: the toolbar title and Info, the subscribe
 * row and its dialog, paging by offset, and retry after the app moved to another category. It also
 * covers a list handed over from the current-program tab with no API requests, and sections
 * without a description or without articles. Most tests reach the category from article 1's
 * category button through politics().
 */
package org.torvania.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.torvania.app.StationRule.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryTest {
    @Rule public StationRule station = new StationRule();

    /** Article 1's category button opens its section: name, subscribe row, newest articles first. */
    static OpenCategory politics() throws Exception {
        main();
        OpenArticle a = open(OpenArticle.class, new Intent().putExtra("id", "1"));
        a.findViewById(R.id.article_button).performClick();
        return open(OpenCategory.class, StationRule.next(a));
    }

    @Test
    public void category() throws Exception {
        OpenCategory c = politics();
        assertEquals("Politika", c.toolbar.getTitle());
        assertNotNull(find(rows(c.categoryRecycler).getChildAt(0), "Naročnina na oddajo Politika"));
        // One subscribe row plus the twenty articles of the first page.
        assertEquals(21, rows(c.categoryRecycler).getChildCount());
        tap(rows(c.categoryRecycler).getChildAt(1), "Clanek 21");
        // The article id goes to the next activity as a string extra.
        assertEquals("21", StationRule.next(c).getStringExtra("id"));
    }

    @Test
    public void infoAndSubscribe() throws Exception {
        OpenCategory c = politics();
        c.toolbar.getMenu().performIdentifierAction(R.id.info_toolbar_button, 0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf((WebView) d.findViewById(R.id.info_popup_text)).getLastLoadData().data.contains("O politiki."));
        d.dismiss();
        tap(c.categoryRecycler, "Naročnina na oddajo Politika");
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.checkbox_newsfeed)).setChecked(true);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The save is posted to the main looper, so it is run before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The section id is stored as a string in the "feed" set of the "subscriptions"
        // preferences.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("subscriptions", 0)
                .getStringSet("feed", null).contains("125"));
    }

    @Test
    public void scrolling() throws Exception {
        OpenCategory c = politics();
        c.categoryRecycler.scrollBy(0, 100000);
        StationRule.settle(10000);
        assertTrue(StationServer.requests.contains("campus-station.example /appi/section/125/20"));
        // The page at offset 20 adds one row, Clanek 1, so 21 rows become 22.
        assertEquals(22, rows(c.categoryRecycler).getChildCount());
        // The Info item stays in the toolbar menu after paging.
        assertNotNull(c.toolbar.getMenu().findItem(R.id.info_toolbar_button));
        c.categoryRecycler.scrollBy(0, 100000);
        StationRule.settle(10000);
        assertTrue(StationServer.requests.contains("campus-station.example /appi/section/125/40"));
        // The page at offset 40 is empty, so the count stays 22.
        assertEquals(22, rows(c.categoryRecycler).getChildCount());
        assertNotNull(find(c.categoryRecycler, "Clanek 1"));
    }

    /** Back on a category after another one was opened: its retry and its next page stay its own. */
    @Test
    public void backFromAnotherCategory() throws Exception {
        OpenCategory c = politics();
        Intent druzba = new Intent().putExtra("id", 126).putExtra("name", "Druzba");
        // From here every section request fails, so the next page of Politika fails too.
        StationServer.failing.add("/appi/section/.*");
        c.categoryRecycler.scrollBy(0, 100000);
        StationRule.settle(10000);
        // Opening Druzba in between must not take over Politika's retry or paging.
        open(OpenCategory.class, druzba);
        tap(c.categoryRecycler, "Osveži"); // still failing: the first page comes empty
        StationRule.settle(10000);
        // The failed retry leaves 21 rows, one of them carrying the error message.
        assertEquals(21, rows(c.categoryRecycler).getChildCount());
        assertNotNull(find(c.categoryRecycler, "Napaka v povezavi."));
        StationServer.failing.clear();
        open(OpenCategory.class, druzba);
        tap(c.categoryRecycler, "Osveži");
        StationRule.settle(10000);
        // With the server answering again, the retry reloads Politika from its first page.
        assertNotNull(find(rows(c.categoryRecycler).getChildAt(0), "Naročnina na oddajo Politika"));
        assertNotNull(find(c.categoryRecycler, "Clanek 21"));
        open(OpenCategory.class, druzba);
        c.categoryRecycler.scrollTo(0, 0);
        c.categoryRecycler.scrollBy(0, 100000);
        StationRule.settle(10000);
        // Paging after the retry must ask for Politika's next page, never Druzba's (126).
        assertFalse(StationServer.requests.contains("campus-station.example /appi/section/126/20"));
        assertEquals(22, rows(c.categoryRecycler).getChildCount());
    }

    @Test
    public void handedList() throws Exception {
        tap(current(), "Vse napovedi");
        // n marks where the request log stood, so only the requests made after opening are
        // checked.
        int n = StationServer.requests.size();
        OpenCategory c = open(OpenCategory.class, StationRule.next(MainActivity.activity));
        assertEquals("Napovedi", c.toolbar.getTitle());
        // These rows come with the tap, not from a section request: no subscribe row, and no
        // /appi/ path is requested.
        assertEquals(3, rows(c.categoryRecycler).getChildCount());
        assertNull(find(c.categoryRecycler, "Naročnina na oddajo Napovedi"));
        assertFalse(String.join(" ", StationServer.requests.subList(n, StationServer.requests.size())).contains("/appi/"));
        tap(rows(c.categoryRecycler).getChildAt(2), "Clanek 51");
        assertEquals("51", StationRule.next(c).getStringExtra("id"));
    }

    @Test
    public void withoutDescriptionOrArticles() throws Exception {
        station.server.stop();
        // Minimal data: Druzba has one article and no description, and Prazna has neither.
        station.server = StationServer.start("{sections:[{sid:126,display:'Druzba'},{sid:200,display:'Prazna'}],"
                + "articles:[{cid:51,title:'Clanek 51',section:126,creators:[],airtime:'2025-02-25T08:00:00+0100'}],"
                + "schedule:[{time:'00:00',section:126},{time:'12:00',section:200}]}");
        tap(current(), "Današnji program");
        OpenProgram p = open(OpenProgram.class, StationRule.next(MainActivity.activity));
        tap(p.programRecycler, "Druzba");
        OpenCategory c = open(OpenCategory.class, StationRule.next(p));
        assertEquals(2, rows(c.categoryRecycler).getChildCount());
        assertNotNull(find(c.categoryRecycler, "Clanek 51"));
        // Without a description the toolbar menu stays empty.
        assertEquals(0, c.toolbar.getMenu().size());
        tap(p.programRecycler, "Prazna");
        c = open(OpenCategory.class, StationRule.next(p));
        // A section without articles shows a single row with the error message.
        assertEquals(1, rows(c.categoryRecycler).getChildCount());
        assertNotNull(find(c.categoryRecycler, "Napaka v povezavi."));
        assertEquals(0, c.toolbar.getMenu().size());
    }
}
