// Stand-in for the support library's v4 ViewPager: one frame per page, stacked; pages within the
// offscreen limit of the current one are made by the adapter, only the current page is visible.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's ViewPager, these pages cannot be swiped, and setCurrentItem switches at
 * once without scrolling; the page count is read only in setAdapter.
 */
public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private final List<FrameLayout> pages = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private int currentItem;
    private int offscreenPageLimit = 1;

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        removeAllViews();
        pages.clear();
        items.clear();
        this.adapter = adapter;
        currentItem = 0;
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages.add(page);
            items.add(null);
        }
        populate();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= pages.size() || item == currentItem) return;
        currentItem = item;
        populate();
        for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageSelected(item);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        if (adapter != null) populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    // Makes the missing pages near the current one; pages once made are kept.
    private void populate() {
        boolean made = false;
        for (int i = Math.max(0, currentItem - offscreenPageLimit);
             i <= Math.min(pages.size() - 1, currentItem + offscreenPageLimit); i++) {
            if (items.get(i) == null) {
                items.set(i, adapter.instantiateItem(pages.get(i), i));
                made = true;
            }
        }
        if (made) adapter.finishUpdate(this);
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == currentItem ? VISIBLE : INVISIBLE);
        }
    }
}
