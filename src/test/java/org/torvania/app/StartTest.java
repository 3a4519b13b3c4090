/*
 * Robolectric test of the first launch on a fixed 360x640 dp xhdpi screen. It checks the toolbar
 * with its title, navigation icon and two menu items, and three icon tabs with the middle one
 * selected and only its page shown. It also checks a drawer opened by the toolbar's image button,
 * the now-playing bar, and the app-indexing log written at start and at stop.
 */
package org.torvania.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Rule public StationRule station = new StationRule();

    @Test
    public void startOpensHomeWithToolbarTabsDrawerAndIndexing() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        Toolbar bar = a.findViewById(R.id.toolbar);
        assertTrue(bar.getTitle().length() > 0);
        assertNotNull(bar.getNavigationIcon());
        assertNotNull(bar.getMenu().findItem(R.id.koncertni));
        assertNotNull(bar.getMenu().findItem(R.id.mestni));

        TabLayout tabs = a.findViewById(R.id.tabLayout);
        ViewPager pager = a.findViewById(R.id.view_pager);
        int[] icons = {R.drawable.ic_current_program, R.drawable.ic_home, R.drawable.ic_archive};
        int[] pages = {R.id.current_toFill, R.id.home_recycler, R.id.archive_recycler};
        assertEquals(3, tabs.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView icon = (ImageView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0);
            assertEquals(View.VISIBLE, icon.getVisibility());
            // Each tab shows only its icon, compared by the drawable resource it was created from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            View page = ((ViewGroup) pager.getChildAt(i)).findViewById(pages[i]);
            // Only the middle page (the home list) is shown and only its tab is selected, matching
            // pager item 1.
            assertEquals(i == 1, page.isShown());
            assertEquals(i == 1, tabs.getChildAt(i).isSelected());
        }
        assertEquals(1, pager.getCurrentItem());

        View drawer = a.findViewById(R.id.drawer_button_saved_articles);
        assertFalse(drawer.isShown());
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every ImageButton child of the toolbar is clicked, which reaches the navigation icon
            // without needing an id.
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(drawer.isShown());
        assertNotNull(a.findViewById(R.id.now_playing_layout));
        assertTrue(a.findViewById(R.id.now_playing_play_pause).isShown());

        assertEquals("[start]", indexLog());
        // After the loads settle, the log still holds only the start entry; the end entry comes
        // with pause and stop.
        StationRule.settle(8000);
        c.pause().stop();
        assertEquals("[start, end]", indexLog());
    }

    static String indexLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("AppIndex")) {
            // Only INFO entries tagged AppIndex count, and only the first word of each message, so
            // any detail after that word does not affect the comparison.
            if (l.type == Log.INFO) sb.append(sb.length() > 0 ? ", " : "").append(l.msg.split(" ")[0]);
        }
        return "[" + sb + "]";
    }
}
