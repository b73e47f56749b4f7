/*
 * Runs one of four static la_2 methods on the stored target. The mode given at construction picks
 * the method, and any mode other than 0, 1 or 2 goes to la_2.e.
 */
package app.bridge;

import com.inmobi.media.la_2;

public final class ActionRunnable implements Runnable {
    public final int mode;
    public final la_2 target;

    public ActionRunnable(la_2 target, int i) {
        this.mode = i;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Mode 0 maps to c and mode 2 maps to a, so the case order does not follow the method
        // letters.
        switch (this.mode) {
            case 0:
                la_2.c(this.target);
                return;
            case 1:
                la_2.b(this.target);
                return;
            case 2:
                la_2.a(this.target);
                return;
            default:
                la_2.e(this.target);
                return;
        }
    }
}
