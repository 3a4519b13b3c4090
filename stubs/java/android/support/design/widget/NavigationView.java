// Stand-in for the support library's design NavigationView: a FrameLayout panel for the drawer
// content, with the theme's window background so the screen below does not show through.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class NavigationView extends FrameLayout {

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads no menu or header attributes, unlike the library's NavigationView, which inflates
     * them.
     */
    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue value = new TypedValue();
        if (getBackground() == null && context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)) {
            setBackgroundColor(value.data);
        }
        setElevation(16 * getResources().getDisplayMetrics().density);
        setClickable(true);
    }
}
