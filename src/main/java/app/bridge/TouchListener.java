/*
 * Sends each touch, with the view and MotionEvent, to one of four static S5 methods along with the
 * stored target, and returns that method's boolean. Android reads that boolean as whether the
 * touch was consumed. Mode 0 uses a, 1 uses b, 2 uses c, and any other value uses d.
 */
package app.bridge;

import android.view.MotionEvent;
import android.view.View;

import com.inmobi.media.S5;

public final class TouchListener implements View.OnTouchListener {
    public final int mode;
    public final S5 target;

    public TouchListener(S5 target, int i) {
        this.mode = i;
        this.target = target;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                return S5.a(this.target, view, motionEvent);
            case 1:
                return S5.b(this.target, view, motionEvent);
            case 2:
                return S5.c(this.target, view, motionEvent);
            default:
                return S5.d(this.target, view, motionEvent);
        }
    }
}
