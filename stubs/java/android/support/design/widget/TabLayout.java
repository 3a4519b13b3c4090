// Stand-in for the support library's design TabLayout: a row of tabs, one per page of a
// ViewPager; tapping a tab shows its page and the selected tab (underlined) follows the pager.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's TabLayout, which is a HorizontalScrollView, this stub is a plain
 * LinearLayout, so its tabs never scroll and each gets an equal share of the width.
 */
public class TabLayout extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        removeAllViews();
        tabs.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            Tab tab = new Tab(getContext(), adapter.getPageTitle(i));
            final int position = i;
            tab.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setSelected(i == position);
            tabs.get(i).indicator.setVisibility(i == position ? VISIBLE : INVISIBLE);
        }
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public static class Tab {
        final LinearLayout view;
        final ImageView icon;
        final View indicator;

        Tab(Context context, CharSequence title) {
            float density = context.getResources().getDisplayMetrics().density;
            view = new LinearLayout(context);
            view.setOrientation(VERTICAL);
            view.setGravity(Gravity.CENTER);
            view.setClickable(true);
            icon = new ImageView(context);
            icon.setVisibility(GONE);
            view.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
            if (title != null) {
                TextView text = new TextView(context);
                text.setText(title);
                view.addView(text);
            }
            indicator = new View(context);
            // The indicator is always white here, while the library colours it from
            // tabIndicatorColor; this stub ignores that attribute along with every other layout
            // attribute.
            indicator.setBackgroundColor(Color.WHITE);
            view.addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * density)));
        }

        public Tab setIcon(int resId) {
            icon.setImageResource(resId);
            icon.setVisibility(VISIBLE);
            return this;
        }
    }
}
