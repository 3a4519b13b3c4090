/*
 * Holds one horizontal row of FilterButtons for a single level of the category tree. It inflates
 * the row layout, creates a button per data map, and adds each button's view to a container nested
 * two levels inside the root. Buttons reach back through filterManager, and the row offers
 * selection checks plus fade helpers that FilterManager and FilterButton call.
 */
package org.torvania.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Vector;

/**
 * Class for filter levels, contains filter buttons
 */
public class FilterLevel {
    FilterManager filterManager;
    int nLevel;
    Context context;
    /**
     * Buttons kept in the same order as their views in the inner container.
     */
    Vector<FilterButton> level;
    View rootView;

    public FilterLevel(Context context, Vector<HashMap<String,Object>> data, int level, FilterManager filterManager) {
        this.context = context;
        // Inflated without a parent, so the layout params are set by hand below.
        rootView = LayoutInflater.from(context).inflate(R.layout.filter_level, null);
        this.level = new Vector<>();
        this.filterManager = filterManager;
        nLevel = level;

        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        rootView.setLayoutParams(p);

        for(int i=0; i<data.size(); i++) {
            FilterButton button = new FilterButton(context, data.get(i), this);

            // Each button is its own click listener, so a tap reaches that button's onClick.
            button.rootView.setOnClickListener(button);
            this.level.add(button);
            // Buttons go into the first child of the root's first child; reloadLine and fadeIn
            // rely on the same nesting.
            ViewGroup addTo = ((ViewGroup) ((ViewGroup) (((ViewGroup) (rootView)).getChildAt(0))).getChildAt(0));
            addTo.addView(button.rootView);
        }
    }

    /**
     * Replaces the shown buttons and scrolls the row back to its start.
     */
    public void reloadLine(Vector<HashMap<String,Object>> data) {
        // The button list and the views are both cleared so the two stay in step before the new
        // buttons are added.
        level.clear();
        ((ViewGroup) (((ViewGroup) (((ViewGroup) (rootView)).getChildAt(0))).getChildAt(0))).removeAllViews();
        ((ViewGroup) (rootView)).getChildAt(0).scrollTo(0,0);


        for(int i=0; i<data.size(); i++) {
            FilterButton button = new FilterButton(context, data.get(i), this);

            button.rootView.setOnClickListener(button);
            level.add(button);
            ViewGroup addTo = ((ViewGroup) ((ViewGroup) (((ViewGroup) (rootView)).getChildAt(0))).getChildAt(0));
            addTo.addView(button.rootView);
        }
    }

    public void fadeIn(int animationTime) {
        // Only the inner child's alpha is reset to 0 and animated up to 1; the root view's own
        // alpha is not touched here.
        rootView.clearAnimation();
        ((ViewGroup) (rootView)).getChildAt(0).setAlpha(0f);
        ((ViewGroup) (rootView)).getChildAt(0).animate().alpha(1f).setDuration(animationTime);

    }

    /**
     * Fades the whole row; FilterButton calls this on rows that animateOut then removes.
     */
    public void fadeOut(int animationTime) {
        rootView.clearAnimation();
        rootView.animate().alpha(0f).setDuration(animationTime);
    }

    public void setAllToFalse() {
        for(int i=0; i<level.size(); i++) {
            level.get(i).selected = false;
            level.get(i).updatePressed();
        }
    }

    /**
     * Returns true for an empty row as well.
     */
    public boolean areAllFalse() {
        for(int i=0; i<level.size(); i++) {
            if(level.get(i).selected == true) {
                return false;
            }
        }
        return true;
    }
}
