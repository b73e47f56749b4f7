// Stand-in for androidx.core.widget.NestedScrollView: a vertical ScrollView.
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Extends ScrollView here, without the nested scrolling that AndroidX's FrameLayout-based class
 * supports.
 */
public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context) { super(context); }

    public NestedScrollView(Context context, AttributeSet attrs) { super(context, attrs); }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public interface OnScrollChangeListener {
        void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        super.setOnScrollChangeListener(listener == null ? null
                : (View.OnScrollChangeListener) (v, x, y, oldX, oldY) -> listener.onScrollChange(this, x, y, oldX, oldY));
    }
}
