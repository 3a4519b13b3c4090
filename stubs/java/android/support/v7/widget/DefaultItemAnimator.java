// Stand-in for the support library's v7 DefaultItemAnimator: the RecyclerView stand-in shows
// changes without animation, so this only fills setItemAnimator.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
