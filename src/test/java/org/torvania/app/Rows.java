package org.torvania.app;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Screens and rows for CategoryTest, TagTest and ProgramTest. */
class Rows {
    /** The app's start, its first loads done. */
    static MainActivity main() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        StationRule.settle(10000);
        return m;
    }

    /** The screen built from the intent the app made, its loads done. */
    static <T extends Activity> T open(Class<T> cls, Intent i) throws Exception {
        assertNotNull(i);
        T a = Robolectric.buildActivity(cls, i).setup().get();
        StationRule.settle(10000);
        return a;
    }

    /** The app's start, then article 1's screen, opened as from a list. */
    static OpenArticle article() throws Exception {
        main();
        return open(OpenArticle.class, new Intent().putExtra("id", "1"));
    }

    /** The current tab, opened by its tab, loads done. */
    static View current() throws Exception {
        MainActivity m = main();
        m.tabLayout.getChildAt(0).performClick();
        StationRule.settle(10000);
        return m.viewPager;
    }

    /** The rows of a list as shown. */
    static ViewGroup rows(RecyclerView r) {
        return (ViewGroup) r.getChildAt(0);
    }

    /** The first shown view under root with the given text. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** Taps the nearest clickable view around the text. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }
}
