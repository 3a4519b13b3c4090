// Stand-in for the support library's v4 DrawerLayout: a FrameLayout whose drawer children (those
// with a horizontal android:layout_gravity such as start) stay hidden until openDrawer shows them
// over the content, or a touch that goes down within 20dp of a drawer's edge moves inward past the
// touch slop; closeDrawers, or a touch outside the open drawer, hides them again.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private static final int EDGE_SIZE_DP = 20;
    // The absolute gravity of the drawer whose edge the current touch went down at, 0 for none.
    private int edge;
    private float downX;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (drawerGravity(getChildAt(i)) != 0) getChildAt(i).setVisibility(GONE);
        }
    }

    // The absolute horizontal gravity of a drawer child, 0 for content.
    private int drawerGravity(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) return 0;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    // The drawer child with that absolute horizontal gravity, null when there is none.
    private View drawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            if (drawerGravity(getChildAt(i)) == gravity) return getChildAt(i);
        }
        return null;
    }

    public void openDrawer(int gravity) {
        View child = drawer(Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK);
        // A gravity with no drawer does nothing here, while the library's DrawerLayout throws
        // IllegalArgumentException.
        if (child != null) {
            // The drawer appears at once, with no slide or dimmed scrim, unlike the library.
            child.setVisibility(VISIBLE);
            child.bringToFront();
        }
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            if (drawerGravity(getChildAt(i)) != 0) getChildAt(i).setVisibility(GONE);
        }
    }

    private boolean touchOutsideOpenDrawer(MotionEvent ev) {
        boolean open = false;
        Rect r = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) != 0 && child.getVisibility() == VISIBLE) {
                open = true;
                child.getHitRect(r);
                if (r.contains((int) ev.getX(), (int) ev.getY())) return false;
            }
        }
        return open;
    }

    // Follows a drag from a drawer's edge; true once it has opened that drawer.
    private boolean edgeDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            float edgeSize = EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
            edge = downX < edgeSize ? Gravity.LEFT : downX > getWidth() - edgeSize ? Gravity.RIGHT : 0;
            if (edge != 0 && (drawer(edge) == null || drawer(edge).getVisibility() == VISIBLE)) edge = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && edge != 0) {
            float inward = edge == Gravity.LEFT ? ev.getX() - downX : downX - ev.getX();
            if (inward > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                openDrawer(edge);
                edge = 0;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && touchOutsideOpenDrawer(ev)) {
            edge = 0;
            closeDrawers();
            return true;
        }
        return edgeDrag(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        edgeDrag(ev);
        return true;
    }
}
