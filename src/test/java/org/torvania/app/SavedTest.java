/*
 * Robolectric tests of the saved-articles screen. Each test bookmarks articles through the article
 * toolbar, opens the saved list from the drawer, and checks its rows, the confirm dialog on
 * removal and what is stored. Stored state is checked in two places: the serialized list in the
 * files-dir entry "bookmarks", and one file per article named by its id. main must be set before
 * the helpers run, because bookmark builds its intent from main and saved clicks main's drawer
 * button.
 */
package org.torvania.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.torvania.app.StationRule.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SavedTest {
    @Rule public StationRule station = new StationRule();
    MainActivity main;

    /** Bookmarks an article through its toolbar. */
    void bookmark(String id) throws Exception {
        // article waits until the loading spinner is gone, so the bookmark menu item is clicked on
        // a loaded article.
        OpenArticle a = article(new Intent(main, OpenArticle.class).putExtra("id", id));
        shadowOf(a).clickMenuItem(R.id.bookmark);
    }

    /** Opens the saved list from the main screen's drawer; returns its rows. */
    ViewGroup saved() throws Exception {
        main.findViewById(R.id.drawer_button_saved_articles).performClick();
        OpenSaved s = Robolectric.buildActivity(OpenSaved.class, StationRule.next(main)).setup().get();
        // The condition is always false, so this just runs the main looper for the full 200 ms to
        // let the list fill.
        StationRule.idleUntil(() -> false, 200);
        return rows(s.findViewById(R.id.saved_recycler));
    }

    @Test
    public void savedListsBookmarksAndOpensArticle() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bookmark("2");
        bookmark("1");
        ViewGroup list = saved();
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        // Article 2 was bookmarked before article 1, yet article 1 is the first row: the list
        // shows the latest bookmark first.
        assertEquals("Clanek 1", text(row, R.id.article_title));
        assertEquals("Politika", text(row, R.id.article_cat));
        assertEquals("Ana Kos / 1. 1. 2025 10:00", text(row, R.id.article_info));
        assertEquals("Clanek 2", text(list.getChildAt(1), R.id.article_title));
        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        // The list's context is the OpenSaved activity, so the tap's intent is read from that
        // screen and not from main.
        Intent i = StationRule.next((Activity) list.getContext());
        assertEquals(OpenArticle.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("id"));
    }

    Object listFile() throws Exception {
        // The list is stored as one Java-serialized object. It is compared to an Arrays.asList, so
        // its element order is checked too.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(main.getFilesDir(), "bookmarks")))) {
            return in.readObject();
        }
    }

    AlertDialog remove(ViewGroup list, int button) {
        return remove(list, 0, button);
    }

    AlertDialog remove(ViewGroup list, int row, int button) {
        list.getChildAt(row).findViewById(R.id.bookmarks_button_remove).performClick();
        // Each remove call asserts the confirm message before pressing the given button, so a
        // changed dialog text also fails the test.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Odstranim zaznamek?", shadowOf(d).getMessage());
        d.getButton(button).performClick();
        // Idling the main looper lets the removal reach the list before the caller counts rows.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void removeAsksFirstAndEmptyListShowsMessage() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nothing saved, the first row is an error row that carries only the empty-list
        // message.
        assertEquals("Nimate zaznamkov.", text(saved().getChildAt(0), R.id.error_text));
        bookmark("2");
        bookmark("1");
        ViewGroup list = saved();
        remove(list, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list.getChildCount());
        // Removing row 0 drops article 1, the newest. Both its list entry and its own file go,
        // while article 2's file stays.
        assertEquals("Odstrani", remove(list, AlertDialog.BUTTON_POSITIVE).getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(1, list.getChildCount());
        assertEquals("Clanek 2", text(list.getChildAt(0), R.id.article_title));
        assertEquals(Arrays.asList("2"), listFile());
        assertFalse(new File(main.getFilesDir(), "1").exists());
        assertTrue(new File(main.getFilesDir(), "2").exists());
        remove(list, AlertDialog.BUTTON_POSITIVE);
        // When the last bookmark goes, the empty-list row returns and the stored list becomes
        // empty rather than being removed.
        assertEquals("Nimate zaznamkov.", text(list.getChildAt(0), R.id.error_text));
        assertEquals(Arrays.asList(), listFile());
        assertFalse(new File(main.getFilesDir(), "2").exists());
    }

    @Test
    public void listShowsWhatIsSavedOnReturn() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bookmark("2");
        bookmark("1");
        main.findViewById(R.id.drawer_button_saved_articles).performClick();
        ActivityController<OpenSaved> saved = Robolectric.buildActivity(OpenSaved.class, StationRule.next(main)).setup();
        ViewGroup list = rows(saved.get().findViewById(R.id.saved_recycler));
        // article 1 opened from the list; another article bookmarked meanwhile; back on the list
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        saved.pause().stop();
        article(StationRule.next(saved.get()));
        bookmark("3");
        // The list captured before the stop is reused below, so this checks that the restarted
        // screen refreshes its existing list with the bookmark made meanwhile.
        saved.restart().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());
        assertEquals("Clanek 3", text(list.getChildAt(0), R.id.article_title));
        // Row order is now 3, 1, 2, so row 2 removes article 2 and leaves the stored list [3, 1].
        remove(list, 2, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, list.getChildCount());
        assertEquals("Clanek 1", text(list.getChildAt(1), R.id.article_title));
        assertEquals(Arrays.asList("3", "1"), listFile());
        assertFalse(new File(main.getFilesDir(), "2").exists());
        assertTrue(new File(main.getFilesDir(), "3").exists() && new File(main.getFilesDir(), "1").exists());
    }
}
