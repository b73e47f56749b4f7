// Stand-in for androidx.constraintlayout.widget.ConstraintSet: copies the constraints of a
// ConstraintLayout's children, edits them, and applies them back.
package androidx.constraintlayout.widget;

import android.view.View;
import java.util.HashMap;
import java.util.Map;

public class ConstraintSet {
    public static final int PARENT_ID = 0;
    public static final int LEFT = 1, RIGHT = 2, TOP = 3, BOTTOM = 4, START = 6, END = 7;

    private final Map<Integer, ConstraintLayout.LayoutParams> constraints = new HashMap<>();

    public void clone(ConstraintLayout layout) {
        constraints.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getId() == View.NO_ID) continue;
            constraints.put(child.getId(), new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) child.getLayoutParams()));
        }
    }

    public void clear(int viewId) {
        ConstraintLayout.LayoutParams p = constraints.get(viewId);
        if (p != null) p.clearConstraints();
    }

    public void connect(int startId, int startSide, int endId, int endSide) {
        ConstraintLayout.LayoutParams p = constraints.get(startId);
        if (p == null) return;
        boolean far = endSide == RIGHT || endSide == BOTTOM || endSide == END;
        switch (startSide) {
            // START and END are stored as left and right anchors in this stub, so the connection
            // ignores layout direction, unlike ConstraintSet.
            case LEFT: case START: if (far) p.leftToRight = endId; else p.leftToLeft = endId; break;
            case RIGHT: case END: if (far) p.rightToRight = endId; else p.rightToLeft = endId; break;
            case TOP: if (far) p.topToBottom = endId; else p.topToTop = endId; break;
            case BOTTOM: if (far) p.bottomToBottom = endId; else p.bottomToTop = endId; break;
            default: break;
        }
    }

    public void applyTo(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            ConstraintLayout.LayoutParams stored = constraints.get(child.getId());
            if (stored == null) continue;
            ConstraintLayout.LayoutParams current = (ConstraintLayout.LayoutParams) child.getLayoutParams();
            // Only the anchors and biases are written back here; sizes, margins and visibility
            // stay as the child has them, where ConstraintSet applies those as well.
            ConstraintLayout.LayoutParams.copyConstraints(stored, current);
            child.setLayoutParams(current);
        }
        layout.requestLayout();
    }
}
