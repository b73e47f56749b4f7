// Stand-in for androidx.recyclerview.widget.RecyclerView: binds every item of its adapter into a
// child view (one ViewHolder per position, kept in step with the adapter's notify calls) and lays
// them out as its LayoutManager says (a list or a grid, vertical or horizontal). It does not recycle.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    /**
     * Starts as a plain ItemAnimator that nothing runs; the library starts with a
     * DefaultItemAnimator that animates changes.
     */
    private ItemAnimator itemAnimator = new ItemAnimator();
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override public void onChanged() { syncAll(); }
        @Override public void onItemRangeChanged(int start, int count) { rebind(start, count); }
        @Override public void onItemRangeChanged(int start, int count, Object payload) { rebind(start, count); }
        @Override public void onItemRangeInserted(int start, int count) { insert(start, count); }
        @Override public void onItemRangeRemoved(int start, int count) { remove(start, count); }
        @Override public void onItemRangeMoved(int from, int to, int count) { move(from, to); }
    };

    public RecyclerView(Context context) { super(context); }

    public RecyclerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    // ── Adapter and layout ────────────────────────────────────────────────────────────────
    public Adapter getAdapter() { return adapter; }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
            this.adapter.onDetachedFromRecyclerView(this);
        }
        for (ViewHolder h : holders) h.position = NO_POSITION;
        holders.clear();
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            adapter.onAttachedToRecyclerView(this);
            syncAll();
        }
    }

    /**
     * The flag is ignored; all holders are dropped as in setAdapter.
     */
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) { setAdapter(adapter); }

    public LayoutManager getLayoutManager() { return layoutManager; }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (layoutManager != null) layoutManager.recyclerView = this;
        requestLayout();
    }

    /**
     * Ignored; every adapter change here requests a layout.
     */
    public void setHasFixedSize(boolean hasFixedSize) {}

    /**
     * Ignored, as no views are cached or recycled here.
     */
    public void setItemViewCacheSize(int size) {}

    public ItemAnimator getItemAnimator() { return itemAnimator; }

    public void setItemAnimator(ItemAnimator animator) { itemAnimator = animator; }

    /**
     * Kept but never drawn or used for item offsets, unlike the library.
     */
    public void addItemDecoration(ItemDecoration decoration) { decorations.add(decoration); }

    /**
     * Only onScrolled(this, 0, 0) from scrollToPosition reaches listeners; no state changes are
     * sent, and touch does not scroll.
     */
    public void addOnScrollListener(OnScrollListener listener) { scrollListeners.add(listener); }

    public void removeOnScrollListener(OnScrollListener listener) { scrollListeners.remove(listener); }

    public void clearOnScrollListeners() { scrollListeners.clear(); }

    /**
     * Every bound position has a holder here, so any in-range position gives one; the library
     * returns null for items not laid out.
     */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    public ViewHolder findViewHolderForLayoutPosition(int position) { return findViewHolderForAdapterPosition(position); }

    /**
     * Gives null for a view that is not an item; the library throws for a view with another
     * parent.
     */
    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder h : holders) if (h.itemView == child) return h;
        return null;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder h = getChildViewHolder(child);
        return h == null ? NO_POSITION : h.position;
    }

    // ── Scrolling ────────────────────────────────────────────────────────────────────────
    public void scrollToPosition(int position) {
        // The item is aligned to the start edge, clamped to the content; the library's
        // LinearLayoutManager scrolls only as far as needed to show it.
        ViewHolder h = findViewHolderForAdapterPosition(position);
        if (h == null) return;
        boolean vertical = layoutManager == null || layoutManager.canScrollVertically();
        int target = vertical ? h.itemView.getTop() : h.itemView.getLeft();
        int max = Math.max(0, vertical ? contentExtent(true) - getHeight() : contentExtent(false) - getWidth());
        target = Math.max(0, Math.min(target, max));
        // This shifts the view's own scroll offset; the library's RecyclerView ignores scrollTo
        // and moves its children instead.
        if (vertical) scrollTo(0, target); else scrollTo(target, 0);
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrolled(this, 0, 0);
    }

    /**
     * Jumps without animation, unlike the library; smoothScrollBy likewise moves at once.
     */
    public void smoothScrollToPosition(int position) { scrollToPosition(position); }

    public void smoothScrollBy(int dx, int dy) { scrollBy(dx, dy); }

    private int contentExtent(boolean vertical) {
        int extent = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            extent = Math.max(extent, vertical ? c.getBottom() : c.getRight());
        }
        return extent;
    }

    // ── Keeping holders in step with the adapter ─────────────────────────────────────────
    @SuppressWarnings("unchecked")
    private ViewHolder create(int position) {
        int type = adapter.getItemViewType(position);
        ViewHolder h = adapter.createViewHolder(this, type);
        h.viewType = type;
        return h;
    }

    @SuppressWarnings("unchecked")
    private void bind(ViewHolder h, int position) {
        h.position = position;
        // Payloads are dropped and binding always gets an empty list; the library passes the
        // notified payloads on.
        adapter.onBindViewHolder(h, position, Collections.emptyList());
    }

    private void renumber() {
        for (int i = 0; i < holders.size(); i++) holders.get(i).position = i;
    }

    private void syncAll() {
        if (adapter == null) return;
        int count = adapter.getItemCount();
        while (holders.size() > count) {
            ViewHolder h = holders.remove(holders.size() - 1);
            removeView(h.itemView);
            h.position = NO_POSITION;
        }
        for (int i = 0; i < count; i++) {
            if (i < holders.size() && holders.get(i).viewType != adapter.getItemViewType(i)) {
                removeView(holders.remove(i).itemView);
            }
            if (i >= holders.size() || holders.get(i).viewType != adapter.getItemViewType(i)) {
                ViewHolder h = create(i);
                holders.add(i, h);
                addView(h.itemView, i);
            }
        }
        renumber();
        for (int i = 0; i < count; i++) bind(holders.get(i), i);
        requestLayout();
    }

    private void rebind(int start, int count) {
        if (adapter == null) return;
        for (int i = Math.max(start, 0); i < start + count && i < holders.size(); i++) {
            if (holders.get(i).viewType != adapter.getItemViewType(i)) {
                removeView(holders.get(i).itemView);
                ViewHolder h = create(i);
                holders.set(i, h);
                addView(h.itemView, i);
            }
            bind(holders.get(i), i);
        }
        requestLayout();
    }

    private void insert(int start, int count) {
        if (adapter == null) return;
        if (start > holders.size()) { syncAll(); return; }
        for (int i = start; i < start + count; i++) {
            ViewHolder h = create(i);
            holders.add(i, h);
            addView(h.itemView, i);
        }
        renumber();
        for (int i = start; i < start + count; i++) bind(holders.get(i), i);
        requestLayout();
    }

    private void remove(int start, int count) {
        for (int i = 0; i < count && start < holders.size(); i++) {
            ViewHolder h = holders.remove(start);
            removeView(h.itemView);
            h.position = NO_POSITION;
        }
        renumber();
        requestLayout();
    }

    private void move(int from, int to) {
        if (from < 0 || from >= holders.size() || to < 0 || to >= holders.size()) { syncAll(); return; }
        ViewHolder h = holders.remove(from);
        holders.add(to, h);
        removeView(h.itemView);
        addView(h.itemView, to);
        renumber();
        requestLayout();
    }

    // ── Measure and layout ───────────────────────────────────────────────────────────────
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Plain MarginLayoutParams, where the library gives RecyclerView.LayoutParams from the
        // LayoutManager.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) { return new MarginLayoutParams(getContext(), attrs); }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) { return new MarginLayoutParams(p); }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) { return p instanceof MarginLayoutParams; }

    private int spans() { return layoutManager instanceof GridLayoutManager ? Math.max(1, ((GridLayoutManager) layoutManager).getSpanCount()) : 1; }

    private boolean vertical() { return layoutManager == null || layoutManager.canScrollVertically(); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = vertical();
        int spans = spans();
        int crossSpec = vertical ? widthSpec : heightSpec;
        int crossSize = MeasureSpec.getSize(crossSpec);
        int crossMode = MeasureSpec.getMode(crossSpec);
        int cellCross = crossMode == MeasureSpec.UNSPECIFIED ? 0 : crossSize / spans;
        int mainTotal = 0, crossMax = 0, lineMain = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cellSpec = cellCross == 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(cellCross, MeasureSpec.EXACTLY);
            int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            if (vertical) {
                child.measure(getChildMeasureSpec(cellSpec, lp.leftMargin + lp.rightMargin, lp.width), getChildMeasureSpec(free, 0, lp.height));
                lineMain = Math.max(lineMain, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                crossMax = Math.max(crossMax, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            } else {
                child.measure(getChildMeasureSpec(free, 0, lp.width), getChildMeasureSpec(cellSpec, lp.topMargin + lp.bottomMargin, lp.height));
                lineMain = Math.max(lineMain, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                crossMax = Math.max(crossMax, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            if ((i + 1) % spans == 0 || i == getChildCount() - 1) {
                mainTotal += lineMain;
                lineMain = 0;
            }
        }
        int w = vertical ? resolveSize(spans > 1 ? crossSize : crossMax + getPaddingLeft() + getPaddingRight(), widthSpec)
                : resolveSize(mainTotal + getPaddingLeft() + getPaddingRight(), widthSpec);
        int h = vertical ? resolveSize(mainTotal + getPaddingTop() + getPaddingBottom(), heightSpec)
                : resolveSize(spans > 1 ? crossSize : crossMax + getPaddingTop() + getPaddingBottom(), heightSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = vertical();
        int spans = spans();
        int cross = ((vertical ? r - l - getPaddingLeft() - getPaddingRight() : b - t - getPaddingTop() - getPaddingBottom())) / spans;
        int main = vertical ? getPaddingTop() : getPaddingLeft();
        int lineMain = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int col = i % spans;
            if (vertical) {
                int x = getPaddingLeft() + col * cross + lp.leftMargin;
                int y = main + lp.topMargin;
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                lineMain = Math.max(lineMain, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            } else {
                int x = main + lp.leftMargin;
                int y = getPaddingTop() + col * cross + lp.topMargin;
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                lineMain = Math.max(lineMain, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
            if (col == spans - 1 || i == getChildCount() - 1) {
                main += lineMain;
                lineMain = 0;
            }
        }
    }

    // ── Nested types ─────────────────────────────────────────────────────────────────────
    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int viewType;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        /**
         * All four position getters give the same number here; in the library they can differ,
         * with pending updates or nested adapters.
         */
        public final int getAdapterPosition() { return position; }

        public final int getBindingAdapterPosition() { return position; }

        public final int getAbsoluteAdapterPosition() { return position; }

        public final int getLayoutPosition() { return position; }

        public final int getItemViewType() { return viewType; }

        /**
         * Always NO_ID, even with stable ids, where the library returns the adapter's id for the
         * item.
         */
        public final long getItemId() { return NO_ID; }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();
        private boolean hasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) { onBindViewHolder(holder, position); }

        public abstract int getItemCount();

        public int getItemViewType(int position) { return 0; }

        public long getItemId(int position) { return NO_ID; }

        /**
         * No check here; the library throws if observers are already registered.
         */
        public void setHasStableIds(boolean hasStableIds) { this.hasStableIds = hasStableIds; }

        public final boolean hasStableIds() { return hasStableIds; }

        public final VH createViewHolder(ViewGroup parent, int viewType) { return onCreateViewHolder(parent, viewType); }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {}

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {}

        /**
         * Never called here, nor the attach and detach hooks below; the library calls them as
         * views are recycled, attached and detached.
         */
        public void onViewRecycled(VH holder) {}

        public void onViewAttachedToWindow(VH holder) {}

        public void onViewDetachedFromWindow(VH holder) {}

        public void registerAdapterDataObserver(AdapterDataObserver observer) { observers.add(observer); }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) { observers.remove(observer); }

        private List<AdapterDataObserver> snapshot() { return new ArrayList<>(observers); }

        public final void notifyDataSetChanged() { for (AdapterDataObserver o : snapshot()) o.onChanged(); }

        public final void notifyItemChanged(int position) { notifyItemRangeChanged(position, 1); }

        public final void notifyItemChanged(int position, Object payload) { notifyItemRangeChanged(position, 1, payload); }

        public final void notifyItemRangeChanged(int start, int count) { for (AdapterDataObserver o : snapshot()) o.onItemRangeChanged(start, count); }

        public final void notifyItemRangeChanged(int start, int count, Object payload) { for (AdapterDataObserver o : snapshot()) o.onItemRangeChanged(start, count, payload); }

        public final void notifyItemInserted(int position) { notifyItemRangeInserted(position, 1); }

        public final void notifyItemRangeInserted(int start, int count) { for (AdapterDataObserver o : snapshot()) o.onItemRangeInserted(start, count); }

        public final void notifyItemRemoved(int position) { notifyItemRangeRemoved(position, 1); }

        public final void notifyItemRangeRemoved(int start, int count) { for (AdapterDataObserver o : snapshot()) o.onItemRangeRemoved(start, count); }

        public final void notifyItemMoved(int from, int to) { for (AdapterDataObserver o : snapshot()) o.onItemRangeMoved(from, to, 1); }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {}

        public void onItemRangeChanged(int positionStart, int itemCount) {}

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) { onItemRangeChanged(positionStart, itemCount); }

        public void onItemRangeInserted(int positionStart, int itemCount) {}

        public void onItemRangeRemoved(int positionStart, int itemCount) {}

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {}
    }

    /**
     * Holds no layout logic; RecyclerView places children itself, reading only the orientation
     * and, for a grid, the span count.
     */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public boolean canScrollVertically() { return false; }

        public boolean canScrollHorizontally() { return false; }

        public int getItemCount() { return recyclerView == null || recyclerView.adapter == null ? 0 : recyclerView.adapter.getItemCount(); }

        public int getChildCount() { return recyclerView == null ? 0 : recyclerView.getChildCount(); }

        public View findViewByPosition(int position) {
            ViewHolder h = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(position);
            return h == null ? null : h.itemView;
        }

        public void scrollToPosition(int position) { if (recyclerView != null) recyclerView.scrollToPosition(position); }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}
    }

    public abstract static class ItemDecoration {
    }

    public static class ItemAnimator {
    }
}
