package org.torvania.app;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Steps shared by ArticleTest, RadioTest and ArticleAudioTest. */
class Steps {
    /** The app's start with its first loads done. */
    static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StationRule.settle(10000);
        return main;
    }

    /** The article screen built from the intent the app made, once its content is shown. */
    static OpenArticle article(Intent i) throws Exception {
        assertNotNull(i);
        OpenArticle a = Robolectric.buildActivity(OpenArticle.class, i).setup().get();
        StationRule.idleUntil(() -> a.findViewById(R.id.article_loading).getVisibility() == View.GONE, 10000);
        return a;
    }

    /** The first visible view under root showing the given text (or whose tag group holds it). */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the text's nearest clickable view, as a finger would. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }
}
