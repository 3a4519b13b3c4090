// Stand-in for the support library's design Snackbar: a bar with a text at the bottom of the
// screen (or dialog) holding the given view, shown for its duration. Its view's first child holds
// the TextView with the app's id snackbar_text.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_LONG = 0;
    private static final long LONG_MILLIS = 2750;

    private final ViewGroup parent;
    private final FrameLayout view;
    private final TextView text;

    private Snackbar(ViewGroup parent, CharSequence message) {
        this.parent = parent;
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        view = new FrameLayout(context);
        view.setBackgroundColor(0xFF323232);
        view.setElevation(6 * density);
        LinearLayout content = new LinearLayout(context);
        int pad = (int) (14 * density);
        content.setPadding(pad + pad / 2, pad, pad + pad / 2, pad);
        text = new TextView(context);
        text.setId(context.getResources().getIdentifier("snackbar_text", "id", context.getPackageName()));
        text.setTextColor(Color.WHITE);
        text.setText(message);
        content.addView(text);
        view.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The bar goes into the window's content frame above the given view, or failing that the
     * outermost view group holding it.
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof ViewGroup) parent = (ViewGroup) v;
            if (v.getId() == android.R.id.content) break;
        }
        if (parent == null) throw new IllegalArgumentException("No suitable parent found for the snackbar");
        return new Snackbar(parent, text);
    }

    public Snackbar setText(CharSequence message) {
        text.setText(message);
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        if (view.getParent() != null) return;
        parent.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The duration given to make is ignored, so the bar always stays LONG_MILLIS; the
        // library's Snackbar honours LENGTH_SHORT and the other durations.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(view);
            }
        }, LONG_MILLIS);
    }
}
