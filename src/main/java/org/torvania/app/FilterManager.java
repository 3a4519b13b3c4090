/*
 * Hosts the filter as a RecyclerView row made of stacked FilterLevel rows and ties them to the
 * archive list adapter. The constructor starts a FilterLoader and shows a placeholder row; once
 * loaded, update stores the category tree and rebuilds the top row. loadLine and fillLine create
 * or refill rows, and animateIn and animateOut resize the host to the row count. FilterButton sets
 * selectedID and lastLevel, then calls loadCategoryData, which starts an archive load and reshapes
 * the adapter's items.
 */
package org.torvania.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.HashMap;
import java.util.Vector;

/**
 * Manager for the filter. It creates/destroys FilterLevels,
 * animates the appearance of filter levels.
 *
 */
public class FilterManager extends RecyclerView.ViewHolder {

    /**
     * Null until update runs; fetchChildrenOfCID shows a placeholder while it is null.
     */
    HashMap<Integer,HashMap<String,Object>> categories;
    RecyclerView.Adapter<RecyclerView.ViewHolder> recyclerAdapter;
    /**
     * -1 stands for the top level with no category chosen.
     */
    int selectedID;
    int lastLevel;
    /**
     * The index equals the level number and matches the child order of rootView, which removeLevel
     * depends on.
     */
    Vector<FilterLevel> levels;
    int [] level0;
    Context context;
    View rootView;

    public FilterManager(View v, Context context, RecyclerView.Adapter<RecyclerView.ViewHolder> recyclerAdapter) {
        super(v);
        this.context = context;
        this.recyclerAdapter = recyclerAdapter;
        levels = new Vector<>();
        selectedID = -1;
        rootView = v;

        // The load is asynchronous, so the loadLine call below still sees null data and builds the
        // placeholder row.
        FilterLoader CL = new FilterLoader();
        CL.execute(this);

        loadLine(0,-1);

        // Measuring with unspecified specs gives the height of the single placeholder row, which
        // is then fixed as the starting height.
        this.rootView.measure(0,0);

        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                this.rootView.getMeasuredHeight());

        this.rootView.setLayoutParams(p);

    }

    public void update(int [] level0, HashMap<Integer,HashMap<String,Object>> categories) {

        this.categories = categories;
        this.level0 = level0;

        ArchiveRecyclerAdapter ARA = (ArchiveRecyclerAdapter) recyclerAdapter;


        // With a non-empty tree, row 0 is refilled and an archive load starts for selectedID.
        // Otherwise, if the list holds more than one item, it is replaced by the single error
        // item.
        if (!(categories == null || categories.size() == 0)) {
            loadLine(0,-1);
            ArchiveDataLoader CADL = new ArchiveDataLoader();
            CADL.id = selectedID;
            CADL.offset = 0;
            ARA.isLoading = true;
            CADL.execute(ARA);
        } else if(ARA.items.size()>1){
            ARA.items = new Vector<>();
            ARA.items.add(ARA.error);
            ARA.notifyDataSetChanged();
        }

    }

    public void loadLine(int level, int catID) {

        Vector<HashMap<String,Object>> data = fetchChildrenOfCID(catID);

        fillLine(data, level);
    }

    public void fillLine(Vector<HashMap<String,Object>> data, int level) {
        // A new row is appended only when it lies beyond the existing rows and has data; an
        // existing row is refilled even when data is empty.
        if(level >= levels.size() && data.size() > 0 ) {
            FilterLevel line = new FilterLevel(context, data, level, this);
            levels.add(line);
            ((ViewGroup) rootView).addView(line.rootView);

            // Row 0 needs no animation because the host already has one row's height.
            if(level!=0) {
                animateIn(level, 250);
            }
        } else if (level < levels.size()) {
            levels.get(level).reloadLine(data);
            levels.get(level).fadeIn(400);
        }

    }

    /**
     * Removes the view and the list entry at the same index so the two stay aligned.
     */
    public void removeLevel(int level) {
        ((ViewGroup) rootView).removeViewAt(level);
        levels.remove(level);
    }

    public void animateIn(int level, int animationTime) {
        rootView.clearAnimation();

        int height = rootView.getHeight();
        int width = rootView.getWidth();

        // The target height is the height of row 0 times the row count; with 80 px rows, adding
        // level 1 resizes to 160 px.
        final ResizeAnimation RA = new ResizeAnimation(rootView, width, height, width, levels.get(0).rootView.getHeight() * (level + 1));
        RA.setDuration(animationTime);
        rootView.startAnimation(RA);
    }

    public void animateOut(int level, int animationTime) {
        rootView.clearAnimation();

        int height = rootView.getHeight();
        int width = rootView.getWidth();

        // Shrinks to the given number of rows; for example, level 2 with 80 px rows gives 160 px.
        ResizeAnimation RA = new ResizeAnimation(rootView, width, height, width, levels.get(0).rootView.getHeight() * level);
        RA.setDuration(animationTime);

        RA.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Removes at the same index each pass because the list shifts down; the size is
                // read once, so with 4 rows and level 2 it removes twice.
                for(int i=level, size = levels.size(); i<size; i++) {
                    removeLevel(level);
                }
            }
        });

        rootView.startAnimation(RA);

    }

    /**
     * Builds button data maps with cat_id, parent_id and cat for the children of catID, where -1
     * means the top-level ids.
     */
    public Vector<HashMap<String,Object>> fetchChildrenOfCID(int catID) {

        Vector<HashMap<String,Object>> data = new Vector<>();
        HashMap<String,Object> dataElement = new HashMap<>();

        // A placeholder with cat_id 0 is returned, which FilterButton ignores when tapped.
        if(level0==null || categories==null) {
            // placeholder shown until the categories are loaded
            dataElement.put("cat_id", 0);
            dataElement.put("parent_id", -1);
            dataElement.put("cat"," ");
            data.add(dataElement);
        } else {

            if (catID == -1) {
                for (int i = 0; i < level0.length; i++) {
                    // Top-level entries of type external, and id 6161, are left out.
                    if (categories.get(level0[i]).get("type").equals("external") || level0[i] == 6161) {
                        continue;
                    }
                    HashMap<String, Object> dataElement1 = new HashMap<>();
                    dataElement1.put("cat_id", level0[i]);
                    dataElement1.put("parent_id", -1);
                    dataElement1.put("cat", categories.get(level0[i]).get("display"));
                    data.add(dataElement1);
                }
            } else {
                // Assumes catID is in the map; a leaf has null children and yields an empty list.
                int[] children = (int[]) categories.get(catID).get("children");
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        if (categories.get(children[i]).get("type").equals("external")) {
                            continue;
                        }
                        HashMap<String, Object> dataElement1 = new HashMap<>();
                        dataElement1.put("cat_id", children[i]);
                        dataElement1.put("parent_id", catID);
                        dataElement1.put("cat", categories.get(children[i]).get("display"));
                        data.add(dataElement1);
                    }
                }
            }
        }

        return data;
    }

    /**
     * Starts an archive load for selectedID and reshapes the list: item 1, a button row, is a
     * header for a leaf category, then the old items are removed and a loading item is added.
     */
    public void loadCategoryData() {
        // Expects the adapter's items to have at least two entries, since item 1 is read without a
        // size check.
        ArchiveRecyclerAdapter ARA = (ArchiveRecyclerAdapter) recyclerAdapter;


        ArchiveDataLoader CADL = new ArchiveDataLoader();

        CADL.offset=0;
        CADL.id = selectedID;

        // The load starts before the list is reshaped, and its result arrives later.
        CADL.execute(ARA);



        if(categories.get(selectedID)!=null) {
            String title = (String) categories.get(selectedID).get("display");

            // Only a leaf with a positive id gets a header button at index 1, either by updating
            // an existing one or inserting a new one.
            if(categories.get(selectedID).get("children")==null && selectedID>0) {

                if((Integer) ARA.items.get(1).get("type")==ArchiveRecyclerAdapter.TYPE_BUTTON) {

                    ARA.items.get(1).put("title",title);
                    ARA.items.get(1).put("cat_id",selectedID);
                    ARA.notifyItemChanged(1);

                } else {

                    HashMap<String, Object> button = new HashMap<>();
                    button.put("type", ArchiveRecyclerAdapter.TYPE_BUTTON);
                    button.put("title", title);
                    button.put("cat_id", selectedID);
                    ARA.items.add(1, button);
                    ARA.notifyItemInserted(1);
                }

                } else {

                // A non-leaf selection removes any header button.
                if((Integer) ARA.items.get(1).get("type")==ArchiveRecyclerAdapter.TYPE_BUTTON) {
                    ARA.items.remove(1);
                    ARA.notifyItemRemoved(1);
                }

            }

            ARA.isLoading = true;

        }

        // -1 is absent from the map, so the top-level case removes the header here.
        if(selectedID == -1) {

            if((Integer) ARA.items.get(1).get("type")==ArchiveRecyclerAdapter.TYPE_BUTTON) {
                ARA.items.remove(1);
                ARA.notifyItemRemoved(1);
            }

        }


        // k keeps item 0 and, when present, the header at index 1.
        int k=0; // starting index of items to be deleted
        if(ARA.items.size()>1) {

            if((Integer) ARA.items.get(1).get("type")==ArchiveRecyclerAdapter.TYPE_BUTTON) {
                k=2;
            } else {
                k=1;
            }

        }
        // Removes from the second-to-last item down to k and keeps the final item; for 6 items
        // with a header, indices 4, 3 and 2 go, leaving 3.
        for(int i=ARA.items.size()-2; i>=k; i--) {
            ARA.items.remove(i);
            ARA.notifyItemRemoved(i);
        }

        // The loading item is placed just before the final item.
        int i=ARA.items.size() - 1;
        ARA.items.add(i, ARA.loading);
        ARA.notifyItemInserted(i);
    }
}
