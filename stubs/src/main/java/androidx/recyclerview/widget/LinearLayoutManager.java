// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: items in one vertical or horizontal line.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int orientation;
    private boolean reverseLayout;
    private boolean stackFromEnd;

    public LinearLayoutManager(Context context) { this(context, VERTICAL, false); }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    public int getOrientation() { return orientation; }

    /**
     * No check or relayout here; the library rejects other values and requests layout.
     */
    public void setOrientation(int orientation) { this.orientation = orientation; }

    public boolean getReverseLayout() { return reverseLayout; }

    public void setReverseLayout(boolean reverseLayout) { this.reverseLayout = reverseLayout; }

    public boolean getStackFromEnd() { return stackFromEnd; }

    /**
     * Stored only; layout here reads neither this nor reverseLayout.
     */
    public void setStackFromEnd(boolean stackFromEnd) { this.stackFromEnd = stackFromEnd; }

    @Override
    public boolean canScrollVertically() { return orientation == VERTICAL; }

    @Override
    public boolean canScrollHorizontally() { return orientation == HORIZONTAL; }

    /**
     * The offset is ignored; the library places the item that far from the start edge.
     */
    public void scrollToPositionWithOffset(int position, int offset) { scrollToPosition(position); }

    private boolean visible(int position, boolean completely) {
        View v = findViewByPosition(position);
        if (v == null || recyclerView == null) return false;
        Rect r = new Rect();
        if (!v.getLocalVisibleRect(r)) return false;
        return !completely || (r.height() == v.getHeight() && r.width() == v.getWidth());
    }

    public int findFirstVisibleItemPosition() {
        for (int i = 0; i < getItemCount(); i++) if (visible(i, false)) return i;
        return RecyclerView.NO_POSITION;
    }

    public int findLastVisibleItemPosition() {
        for (int i = getItemCount() - 1; i >= 0; i--) if (visible(i, false)) return i;
        return RecyclerView.NO_POSITION;
    }

    public int findFirstCompletelyVisibleItemPosition() {
        for (int i = 0; i < getItemCount(); i++) if (visible(i, true)) return i;
        return RecyclerView.NO_POSITION;
    }

    public int findLastCompletelyVisibleItemPosition() {
        for (int i = getItemCount() - 1; i >= 0; i--) if (visible(i, true)) return i;
        return RecyclerView.NO_POSITION;
    }
}
