// Stand-in for androidx.constraintlayout.widget.ConstraintLayout: places each child by its
// app:layout_constraint* anchors (to the parent or to siblings; 0dp stretches between both anchors,
// a pair of anchors centres the child by its bias), resolved in repeated passes.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ConstraintLayout extends ViewGroup {
    public ConstraintLayout(Context context) { super(context); }

    public ConstraintLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;
        public static final int MATCH_CONSTRAINT = 0;

        public int leftToLeft = UNSET, leftToRight = UNSET, rightToRight = UNSET, rightToLeft = UNSET;
        public int topToTop = UNSET, topToBottom = UNSET, bottomToBottom = UNSET, bottomToTop = UNSET;
        public int startToStart = UNSET, startToEnd = UNSET, endToEnd = UNSET, endToStart = UNSET;
        public float horizontalBias = 0.5f, verticalBias = 0.5f;
        int x, y, w, h;

        public LayoutParams(int width, int height) { super(width, height); }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            if (source instanceof LayoutParams) copyConstraints((LayoutParams) source, this);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if (!name.startsWith("layout_constraint")) continue;
                if (name.endsWith("_bias")) {
                    float bias = attrs.getAttributeFloatValue(i, 0.5f);
                    if (name.contains("Horizontal")) horizontalBias = bias; else verticalBias = bias;
                    continue;
                }
                // Every name other than the twelve edge anchors falls to the default branch and is
                // dropped, so dimension ratios, chain styles and baseline anchors do nothing in
                // this stub, though ConstraintLayout honours them.
                int ref = attrs.getAttributeResourceValue(i, 0);
                int target = ref != 0 ? ref : PARENT_ID;
                switch (name) {
                    case "layout_constraintLeft_toLeftOf": leftToLeft = target; break;
                    case "layout_constraintLeft_toRightOf": leftToRight = target; break;
                    case "layout_constraintRight_toRightOf": rightToRight = target; break;
                    case "layout_constraintRight_toLeftOf": rightToLeft = target; break;
                    case "layout_constraintTop_toTopOf": topToTop = target; break;
                    case "layout_constraintTop_toBottomOf": topToBottom = target; break;
                    case "layout_constraintBottom_toBottomOf": bottomToBottom = target; break;
                    case "layout_constraintBottom_toTopOf": bottomToTop = target; break;
                    case "layout_constraintStart_toStartOf": startToStart = target; break;
                    case "layout_constraintStart_toEndOf": startToEnd = target; break;
                    case "layout_constraintEnd_toEndOf": endToEnd = target; break;
                    case "layout_constraintEnd_toStartOf": endToStart = target; break;
                    default: break;
                }
            }
        }

        static void copyConstraints(LayoutParams from, LayoutParams to) {
            to.leftToLeft = from.leftToLeft; to.leftToRight = from.leftToRight; to.rightToRight = from.rightToRight; to.rightToLeft = from.rightToLeft;
            to.topToTop = from.topToTop; to.topToBottom = from.topToBottom; to.bottomToBottom = from.bottomToBottom; to.bottomToTop = from.bottomToTop;
            to.startToStart = from.startToStart; to.startToEnd = from.startToEnd; to.endToEnd = from.endToEnd; to.endToStart = from.endToStart;
            to.horizontalBias = from.horizontalBias; to.verticalBias = from.verticalBias;
        }

        void clearConstraints() {
            leftToLeft = leftToRight = rightToRight = rightToLeft = UNSET;
            topToTop = topToBottom = bottomToBottom = bottomToTop = UNSET;
            startToStart = startToEnd = endToEnd = endToStart = UNSET;
            horizontalBias = verticalBias = 0.5f;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() { return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) { return new LayoutParams(getContext(), attrs); }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) { return new LayoutParams(p); }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

    private View sibling(int id) {
        for (int i = 0; i < getChildCount(); i++) if (getChildAt(i).getId() == id) return getChildAt(i);
        return null;
    }

    /** The position an anchor points at, or null while its sibling is not placed yet. */
    private Integer edge(int target, boolean horizontal, boolean far, int parentSize, boolean[] done) {
        if (target == LayoutParams.UNSET) return null;
        if (target == LayoutParams.PARENT_ID) return far ? parentSize - (horizontal ? getPaddingRight() : getPaddingBottom()) : (horizontal ? getPaddingLeft() : getPaddingTop());
        View s = sibling(target);
        if (s == null) return null;
        int index = indexOfChild(s);
        if (!done[index]) return Integer.MIN_VALUE;
        LayoutParams p = (LayoutParams) s.getLayoutParams();
        if (s.getVisibility() == GONE) return horizontal ? p.x : p.y;
        return horizontal ? (far ? p.x + p.w : p.x) : (far ? p.y + p.h : p.y);
    }

    private void solve(int width, int height, boolean horizontal, int parentSpec) {
        int n = getChildCount();
        boolean[] done = new boolean[n];
        for (int pass = 0; pass <= n; pass++) {
            boolean progress = false;
            for (int i = 0; i < n; i++) {
                if (done[i]) continue;
                View c = getChildAt(i);
                LayoutParams p = (LayoutParams) c.getLayoutParams();
                int size = horizontal ? width : height;
                Integer a, b;
                if (horizontal) {
                    // Start and end are read as left and right whatever the layout direction, with
                    // left and right winning when both are set; ConstraintLayout maps start and
                    // end by layout direction, so right-to-left layouts mirror there but not here.
                    a = p.leftToLeft != LayoutParams.UNSET || p.startToStart != LayoutParams.UNSET
                            ? edge(p.leftToLeft != LayoutParams.UNSET ? p.leftToLeft : p.startToStart, true, false, size, done)
                            : edge(p.leftToRight != LayoutParams.UNSET ? p.leftToRight : p.startToEnd, true, true, size, done);
                    b = p.rightToRight != LayoutParams.UNSET || p.endToEnd != LayoutParams.UNSET
                            ? edge(p.rightToRight != LayoutParams.UNSET ? p.rightToRight : p.endToEnd, true, true, size, done)
                            : edge(p.rightToLeft != LayoutParams.UNSET ? p.rightToLeft : p.endToStart, true, false, size, done);
                } else {
                    a = p.topToTop != LayoutParams.UNSET ? edge(p.topToTop, false, false, size, done) : edge(p.topToBottom, false, true, size, done);
                    b = p.bottomToBottom != LayoutParams.UNSET ? edge(p.bottomToBottom, false, true, size, done) : edge(p.bottomToTop, false, false, size, done);
                }
                boolean waiting = (a != null && a == Integer.MIN_VALUE) || (b != null && b == Integer.MIN_VALUE);
                if (waiting && pass < n) continue;
                if (a != null && a == Integer.MIN_VALUE) a = null;
                if (b != null && b == Integer.MIN_VALUE) b = null;
                int m1 = horizontal ? p.leftMargin : p.topMargin, m2 = horizontal ? p.rightMargin : p.bottomMargin;
                int dim = horizontal ? p.width : p.height;
                int available = (a != null && b != null) ? Math.max(0, b - a - m1 - m2) : Math.max(0, size - m1 - m2);
                int spec;
                // A wrap_content child is measured AT_MOST the space between its anchors, so it
                // never grows past them here; in ConstraintLayout such a child may overflow its
                // constraints unless layout_constrainedWidth or layout_constrainedHeight is set.
                if (dim == LayoutParams.MATCH_CONSTRAINT || dim == LayoutParams.MATCH_PARENT) spec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
                else if (dim == LayoutParams.WRAP_CONTENT) spec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.getMode(parentSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
                else spec = MeasureSpec.makeMeasureSpec(dim, MeasureSpec.EXACTLY);
                if (horizontal) {
                    c.measure(spec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    p.w = c.getMeasuredWidth();
                } else {
                    int wSpec = MeasureSpec.makeMeasureSpec(p.w, MeasureSpec.EXACTLY);
                    c.measure(wSpec, spec);
                    p.h = c.getMeasuredHeight();
                }
                int extent = horizontal ? p.w : p.h;
                float bias = horizontal ? p.horizontalBias : p.verticalBias;
                int pos;
                if (a != null && b != null) pos = a + m1 + Math.round((b - a - m1 - m2 - extent) * bias);
                else if (a != null) pos = a + m1;
                else if (b != null) pos = b - m2 - extent;
                else pos = (horizontal ? getPaddingLeft() : getPaddingTop()) + m1;
                if (horizontal) p.x = pos; else p.y = pos;
                done[i] = true;
                progress = true;
            }
            if (!progress) break;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(heightSpec);
        solve(width, height, true, widthSpec);
        if (MeasureSpec.getMode(widthSpec) != MeasureSpec.EXACTLY) {
            int right = 0;
            for (int i = 0; i < getChildCount(); i++) {
                LayoutParams p = (LayoutParams) getChildAt(i).getLayoutParams();
                if (getChildAt(i).getVisibility() != GONE) right = Math.max(right, p.x + p.w + p.rightMargin);
            }
            width = resolveSize(right + getPaddingRight(), widthSpec);
            solve(width, height, true, widthSpec);
        }
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
            // Content height: children stacked from the top, then the size this gives.
            solve(width, 0, false, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int bottom = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View c = getChildAt(i);
                LayoutParams p = (LayoutParams) c.getLayoutParams();
                if (c.getVisibility() != GONE) bottom = Math.max(bottom, Math.max(p.y, 0) + p.h + p.topMargin + p.bottomMargin);
            }
            height = resolveSize(bottom + getPaddingTop() + getPaddingBottom(), heightSpec);
        }
        solve(width, height, false, heightSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            LayoutParams p = (LayoutParams) c.getLayoutParams();
            c.layout(p.x, p.y, p.x + c.getMeasuredWidth(), p.y + c.getMeasuredHeight());
        }
    }
}
