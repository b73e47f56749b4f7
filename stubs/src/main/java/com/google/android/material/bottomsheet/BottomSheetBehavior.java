// Stand-in for com.google.android.material.bottomsheet.BottomSheetBehavior: holds the sheet's state
// settings (the stand-in sheet is always shown expanded).
package com.google.android.material.bottomsheet;

import android.view.View;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int STATE_HALF_EXPANDED = 6;

    /**
     * Starts expanded, but Material's behavior starts collapsed.
     */
    private int state = STATE_EXPANDED;
    private int peekHeight;
    private boolean skipCollapsed;
    private boolean draggable = true;
    private boolean hideable = true;

    public int getState() { return state; }

    public void setState(int state) { this.state = state; }

    public int getPeekHeight() { return peekHeight; }

    public void setPeekHeight(int peekHeight) { this.peekHeight = peekHeight; }

    public boolean getSkipCollapsed() { return skipCollapsed; }

    public void setSkipCollapsed(boolean skipCollapsed) { this.skipCollapsed = skipCollapsed; }

    public boolean isDraggable() { return draggable; }

    public void setDraggable(boolean draggable) { this.draggable = draggable; }

    public boolean isHideable() { return hideable; }

    public void setHideable(boolean hideable) { this.hideable = hideable; }

    /**
     * Ignores the view and returns a new behavior, but Material returns the view's own behavior or
     * throws IllegalArgumentException.
     */
    public static <V extends View> BottomSheetBehavior<V> from(V view) { return new BottomSheetBehavior<>(); }
}
