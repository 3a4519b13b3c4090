// Stand-in for the support library's v7 GridLayoutManager: the RecyclerView stand-in lays items
// out in one column (the app always asks for a span count of 1); this tells which item is last in
// view.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {

    /**
     * spanCount is ignored and items always form one column, unlike in the library.
     */
    public GridLayoutManager(Context context, int spanCount) {
    }

    public int findLastVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.lastVisiblePosition();
    }
}
