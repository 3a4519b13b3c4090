package org.torvania.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finding views by their text and tapping them, for the saved/subscriptions/settings/drawer tests. */
class Taps {
    /** The first TextView under v showing text, null if none. */
    static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the view showing text (through its nearest clickable ancestor). */
    static void click(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rows of a list (the stand-in RecyclerView holds them in one vertical layout). */
    static ViewGroup rows(View recycler) {
        return (ViewGroup) ((ViewGroup) recycler).getChildAt(0);
    }
}
