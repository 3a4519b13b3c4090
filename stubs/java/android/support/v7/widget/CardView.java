// Stand-in for the support library's v7 CardView: a FrameLayout whose card colour is its
// background (white unless the layout gives one) and whose card elevation is its elevation.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The app: card attributes are not read, unlike in the library.
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
    }

    public void setCardBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }
}
