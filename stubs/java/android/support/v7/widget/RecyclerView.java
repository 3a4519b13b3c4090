// Stand-in for the support library's v7 RecyclerView: a vertical scrolling list showing every item
// of its adapter in order. Holders are kept and reused by view type; each adapter change rebuilds
// the list once on the next loop turn, rebinding the holders. Scroll listeners hear the scroll
// state (dragging by touch, settling while the list moves, idle when it stops).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's RecyclerView, a ViewGroup that makes views only for items near the window,
 * this stub is a ScrollView around one vertical LinearLayout that holds a view for every item, so
 * the layout manager places nothing and long lists keep every item view alive.
 */
public class RecyclerView extends ScrollView {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private final LinearLayout list;
    private Adapter adapter;
    private LayoutManager layoutManager;
    private List<ViewHolder> holders = new ArrayList<>();
    private final List<ViewHolder> spare = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private boolean rebuildPending;
    private int scrollState = SCROLL_STATE_IDLE;
    private float downY;
    private final int touchSlop;

    private final Runnable rebuild = new Runnable() {
        @Override
        public void run() {
            rebuild();
        }
    };

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            setScrollState(SCROLL_STATE_IDLE);
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // A null layout manager throws here, while the library accepts null and then lays out no
        // items.
        layoutManager.recyclerView = this;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.observers.remove(this);
        this.adapter = adapter;
        holders.clear();
        spare.clear();
        list.removeAllViews();
        if (adapter != null) adapter.observers.add(this);
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    // Changes show at once, without animation.
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    void dataChanged() {
        if (rebuildPending) return;
        rebuildPending = true;
        post(rebuild);
    }

    // Lays out every item in adapter order, taking holders of the right type from those shown
    // before (in order), then from the spare ones, and making new ones only when none is left.
    @SuppressWarnings("unchecked")
    private void rebuild() {
        rebuildPending = false;
        int n = adapter == null ? 0 : adapter.getItemCount();
        List<ViewHolder> candidates = new ArrayList<>(holders);
        candidates.addAll(spare);
        spare.clear();
        List<ViewHolder> next = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = null;
            for (int k = 0; k < candidates.size(); k++) {
                if (candidates.get(k).viewType == type) {
                    holder = candidates.remove(k);
                    break;
                }
            }
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this, type);
                holder.viewType = type;
            }
            next.add(holder);
        }
        spare.addAll(candidates);
        holders = next;
        for (int i = 0; i < n; i++) {
            View v = next.get(i).itemView;
            if (list.getChildAt(i) == v) continue;
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
            list.addView(v, i);
        }
        while (list.getChildCount() > n) list.removeViewAt(n);
        // Every item is bound again on each rebuild, whereas the library rebinds only items it is
        // told have changed and that are laid out.
        for (int i = 0; i < n; i++) adapter.onBindViewHolder(next.get(i), i);
    }

    // The last item whose view shows in the scrolled window, -1 when none does.
    int lastVisiblePosition() {
        int top = getScrollY();
        int bottom = top + getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = holders.size() - 1; i >= 0; i--) {
            View v = holders.get(i).itemView;
            if (v.getVisibility() == GONE) continue;
            boolean inView = v.getTop() < bottom || (v.getHeight() == 0 && v.getTop() == bottom);
            if (inView && v.getBottom() >= top) return i;
        }
        return -1;
    }

    private void setScrollState(int state) {
        if (state == scrollState) return;
        scrollState = state;
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrollStateChanged(this, state);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) listener.onScrolled(this, l - oldl, t - oldt);
        if (scrollState != SCROLL_STATE_DRAGGING) {
            setScrollState(SCROLL_STATE_SETTLING);
            removeCallbacks(settle);
            // The state turns idle 100ms after the last scroll step, rather than when the
            // library's scroller stops.
            postDelayed(settle, 100);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop) setScrollState(SCROLL_STATE_DRAGGING);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    setScrollState(SCROLL_STATE_SETTLING);
                    removeCallbacks(settle);
                    postDelayed(settle, 100);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        // Changes reach only the RecyclerViews showing this adapter; before any does, nothing.
        public final void notifyDataSetChanged() {
            for (RecyclerView rv : observers) rv.dataChanged();
        }

        /**
         * The library updates just the named items and can animate them, but here each of these
         * calls rebuilds the whole list on the next loop turn.
         */
        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int viewType;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public int getItemCount() {
            Adapter a = recyclerView == null ? null : recyclerView.getAdapter();
            return a == null ? 0 : a.getItemCount();
        }
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
