/*
 * Checks the article screen and its menu against the test station server. It covers loading from
 * the home feed, tags and category links, bookmarks kept as serialized files in app storage,
 * share, the events and mestni menu entries, and failed loads. Most steps tap a view, then take
 * the next intent the activity started and build the target activity from it.
 */
package org.torvania.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.torvania.app.StationRule.*;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    @Rule public StationRule station = new StationRule();

    @Test
    public void articleFromHomeFeed() throws Exception {
        MainActivity main = main();
        tap(main.findViewById(R.id.home_recycler), "Clanek 1");
        OpenArticle a = article(StationRule.next(main));
        View v = a.getWindow().getDecorView();
        // The request log is passed as the failure message, so a missing request shows what was
        // asked instead.
        assertTrue(StationServer.requests.toString(), StationServer.requests.stream().anyMatch(r -> r.endsWith(" /appi/content/1")));
        assertEquals("Clanek 1", text(v, R.id.open_article_title));
        assertEquals("Ana Kos, Miha Zupan\n1. 1. 2025 10:00", text(v, R.id.article_info_text));
        assertEquals("Politika", text(v, R.id.article_cat));
        String html = shadowOf((WebView) v.findViewById(R.id.open_article_content)).getLastLoadDataWithBaseURL().data;
        // The body's time-link span comes out with an onclick handler that passes its seconds to
        // androidOnClick.
        assertTrue(html.contains("<span class=\"time-link\" data-seconds=\"65\" onclick=\"androidOnClick('65')\">"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.article_player).getVisibility());
        // The article image is fetched from the files host asynchronously, so the test waits for
        // the request.
        assertTrue(StationRule.idleUntil(() -> StationServer.requests.contains("station.example /files/slike/1.jpg"), 5000));
        View tags = v.findViewById(R.id.article_tags_container);
        for (String s : new String[] {"Splošno", "Kraj dogajanja", "Avtorji", "Volitve", "Ana Kos"}) assertNotNull(s, find(tags, s));
        // A tag opens OpenTag with the tag's numeric id and its name.
        tap(tags, "Trg");
        Intent i = StationRule.next(a);
        assertEquals(OpenTag.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("id", 0));
        assertEquals("Trg", i.getStringExtra("tag_name"));
        // The category button opens OpenCategory for the article's section, 125.
        v.findViewById(R.id.article_button).performClick();
        i = StationRule.next(a);
        assertEquals(OpenCategory.class.getName(), i.getComponent().getClassName());
        assertEquals(125, i.getIntExtra("id", 0));
        assertEquals("Politika", i.getStringExtra("name"));
    }

    static Object read(OpenArticle a, String file) throws Exception {
        // Each file is one serialized object read back from the app's private storage.
        try (ObjectInputStream in = new ObjectInputStream(a.openFileInput(file))) {
            return in.readObject();
        }
    }

    static int icon(OpenArticle a) {
        // The bookmark item's icon is identified by the resource id it was created from.
        return shadowOf(a.toolbar.getMenu().findItem(R.id.bookmark).getIcon()).getCreatedFromResId();
    }

    @Test
    public void bookmarkToggleAndShare() throws Exception {
        MainActivity main = main();
        tap(main.findViewById(R.id.home_recycler), "Clanek 1");
        // The intent is kept so a second activity can be opened for the same article.
        Intent open = StationRule.next(main);
        OpenArticle a = article(open);
        assertEquals(R.drawable.ic_bookmark_add, icon(a));
        a.toolbar.getMenu().performIdentifierAction(R.id.bookmark, 0);
        // The file "bookmarks" holds the list of bookmarked ids.
        assertEquals("1", ((List<?>) read(a, "bookmarks")).get(0));
        // Each bookmark's data is saved in a file named after the article id.
        Map<?, ?> saved = (Map<?, ?>) read(a, "1");
        assertEquals("Clanek 1", saved.get("title").toString());
        assertEquals("Politika", saved.get("cat").toString());
        assertEquals("http://station.example/files/slike/1.jpg", saved.get("img_url"));
        assertEquals("Ana Kos", saved.get("author"));
        assertEquals("2025-01-01 10:00:00", saved.get("timedate"));
        assertEquals(R.drawable.ic_bookmark_remove, icon(a));
        assertNotNull(find(a.getWindow().getDecorView(), "Zaznamek je dodan."));

        OpenArticle b = article(open);
        // A fresh activity reads the bookmark state from the files, so it starts in the remove
        // state.
        assertEquals(R.drawable.ic_bookmark_remove, icon(b));
        b.toolbar.getMenu().performIdentifierAction(R.id.bookmark, 0);
        assertTrue(((List<?>) read(b, "bookmarks")).isEmpty());
        // Removing a bookmark deletes the article's file as well as its id from the list.
        assertFalse(b.getFileStreamPath("1").exists());
        assertEquals(R.drawable.ic_bookmark_add, icon(b));
        assertNotNull(find(b.getWindow().getDecorView(), "Zaznamek je izbrisan."));

        b.toolbar.getMenu().performIdentifierAction(R.id.share_button, 0);
        Intent c = StationRule.next(b);
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        // The shared text is the article link, a blank line, then the title.
        assertTrue(((Intent) c.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("http://station.example/clanek/1\n\nClanek 1\n"));
    }

    @Test
    public void eventsAndMestniFromToolbarMenu() throws Exception {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.koncertni);
        OpenArticle e = article(StationRule.next(main));
        View v = e.getWindow().getDecorView();
        assertTrue(StationServer.requests.stream().anyMatch(r -> r.endsWith(" /appi/events")));
        assertEquals("Koncertni zapovednik", text(v, R.id.open_article_title));
        assertEquals("Koncertni zapovednik", text(v, R.id.article_cat));
        assertTrue(text(v, R.id.article_info_text).startsWith("Uredništvo "));
        assertTrue(shadowOf((WebView) v.findViewById(R.id.open_article_content)).getLastLoadDataWithBaseURL().data.contains("Koncert v petek."));
        assertEquals(View.GONE, v.findViewById(R.id.article_player).getVisibility());
        // Without tags the container is INVISIBLE, while the player without audio is GONE.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.article_tags_container).getVisibility());

        // mestni: the newest article of section 117, which has neither audio nor tags
        shadowOf(main).clickMenuItem(R.id.mestni);
        // A one-element array lets the lambda hand the found intent back to the test.
        Intent[] next = {null};
        // Mestni opens only after its section request is answered, so the test polls for the next
        // intent.
        assertTrue(StationRule.idleUntil(() -> (next[0] = StationRule.next(main)) != null, 5000));
        // This request asks for the section without a page suffix.
        assertTrue(StationServer.requests.contains("station.example /appi/section/117"));
        OpenArticle m = article(next[0]);
        v = m.getWindow().getDecorView();
        assertEquals("Clanek 42", text(v, R.id.open_article_title));
        assertEquals(View.GONE, v.findViewById(R.id.article_player).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.article_tags_container).getVisibility());
    }

    /** The spinner gives way to the message; bookmark and share do nothing without the content. */
    static void failed(OpenArticle a) {
        assertNotNull(find(a.getWindow().getDecorView(), "Napaka v povezavi."));
        a.toolbar.getMenu().performIdentifierAction(R.id.bookmark, 0);
        a.toolbar.getMenu().performIdentifierAction(R.id.share_button, 0);
        // Neither menu action starts an intent while the content is missing.
        assertNull(StationRule.next(a));
        // Bookmarking without content writes no bookmarks file.
        assertFalse(a.getFileStreamPath("bookmarks").exists());
    }

    @Test
    public void failedLoadSaysSoAndMenuWaitsForContent() throws Exception {
        main();
        // With the server stopped, the content request cannot connect.
        station.server.stop();
        failed(article(new Intent().putExtra("id", "1")));
        StationServer.failing.add("/appi/content/.*"); // an answer that is no JSON
        station.server = StationServer.start(data("/station-test.json"));
        failed(article(new Intent().putExtra("id", "1")));
    }

    @Test
    public void mestniOnMalformedAnswerOpensCategory() throws Exception {
        // A malformed section answer makes the mestni entry fall back to opening the section
        // itself as a category.
        StationServer.failing.add("/appi/section/117");
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.mestni);
        Intent[] next = {null};
        assertTrue(StationRule.idleUntil(() -> (next[0] = StationRule.next(main)) != null, 5000));
        assertEquals(OpenCategory.class.getName(), next[0].getComponent().getClassName());
        assertEquals(117, next[0].getIntExtra("id", 0));
    }
}
