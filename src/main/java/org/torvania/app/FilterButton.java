/*
 * Builds one tappable category chip from a map holding cat_id, parent_id and cat, and reacts to
 * taps by driving its FilterLevel and the shared FilterManager. Selecting a chip clears its
 * siblings, sets the manager's selectedID and lastLevel, loads archive data and opens or reloads
 * the row below. Deselecting collapses every row below and loads data for the parent instead.
 */
package org.torvania.app;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Class for filter buttons, able to handle onClickListeners
 */
public class FilterButton implements View.OnClickListener {
    /**
     * Id 0 marks the placeholder entry that fetchChildrenOfCID returns before categories load;
     * taps on it are ignored.
     */
    int catID;
    int parentID;
    FilterLevel filterLevel;
    String category;
    Context context;
    boolean selected;
    View rootView;

    public FilterButton(final Context context, HashMap<String,Object> data, final FilterLevel filterLevel) {

        // The casts unbox Integer values, so a missing cat_id or parent_id key throws a
        // NullPointerException here.
        catID = (int)data.get("cat_id");
        parentID = (int)data.get("parent_id");
        category = (String) data.get("cat");
        selected = false;
        this.context = context;
        this.filterLevel = filterLevel;

        rootView = LayoutInflater.from(context).inflate(R.layout.filter_button, null);

        ((TextView)rootView.findViewById(R.id.button_title)).setText(category);
        // Rows below level 0 switch the title to a normal typeface; level 0 keeps whatever the
        // layout sets.
        if(filterLevel.nLevel>0) {
            ((TextView)rootView.findViewById(R.id.button_title)).setTypeface(null, Typeface.NORMAL);
        }

    }

    @Override
    public void onClick(View v) {

        if(catID != 0) {
            // Siblings are cleared only when selecting, so at most one chip per row is selected;
            // deselecting leaves the others alone.
            if (!selected) {
                filterLevel.setAllToFalse();
            }
            selected = !selected;
            updatePressed();

            // After the toggle, a row with nothing selected means this tap was a deselection.
            if (!filterLevel.areAllFalse()) {
                filterLevel.filterManager.lastLevel = filterLevel.nLevel;
                filterLevel.filterManager.selectedID = catID;
                filterLevel.filterManager.loadCategoryData();

                // With rows 0..2 and a tap in row 0, rows from index 2 fade and are removed, and
                // row 1 is refilled with this category's children. With one row and a tap in row
                // 0, the else branch appends row 1; a tap in row 2 of three adds nothing, so the
                // stack never grows past three rows.
                if (filterLevel.filterManager.levels.size() - 1 > filterLevel.nLevel) {
                    for (int i = filterLevel.nLevel + 2; i < filterLevel.filterManager.levels.size(); i++) {
                        filterLevel.filterManager.levels.get(i).fadeOut(250);
                    }
                    filterLevel.filterManager.animateOut(filterLevel.nLevel + 2, 250);

                    filterLevel.filterManager.loadLine(filterLevel.nLevel + 1, catID);
                } else if (filterLevel.filterManager.levels.size() < 3) {
                    filterLevel.filterManager.loadLine(filterLevel.nLevel + 1, catID);
                }
            } else {
                // Fades and collapses every row below this one, then loads data for parentID,
                // which is -1 for a top-level chip.
                FilterManager FM = filterLevel.filterManager;
                for (int i = filterLevel.nLevel + 1; i < FM.levels.size(); i++) {
                    FM.levels.get(i).fadeOut(250);
                }
                FM.animateOut(filterLevel.nLevel + 1, 250);

                filterLevel.filterManager.lastLevel = filterLevel.nLevel;
                filterLevel.filterManager.selectedID = parentID;
                filterLevel.filterManager.loadCategoryData();
            }
        }
    }

    /**
     * Applies the selected or unselected colours and elevation to match the selected flag; callers
     * must set the flag first.
     */
    public void updatePressed() {
        CardView cardView = (CardView) rootView.findViewById(R.id.button_card);
        if(selected) {
            ((TextView)(cardView.findViewById(R.id.button_title))).setTextColor(ContextCompat.getColor(context, R.color.my_primary_text));
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.my_primary));
            cardView.setCardElevation(7f);
        } else {
            ((TextView)(cardView.findViewById(R.id.button_title))).setTextColor(ContextCompat.getColor(context, R.color.my_primary));
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            cardView.setCardElevation(0f);
        }
    }
}
