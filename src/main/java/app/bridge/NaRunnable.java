/*
 * Runs one of three single-argument static na_2 methods on the stored target. Mode 0 calls a, mode
 * 1 calls b, and any other value calls c. These are separate from the two-argument na_2 overloads
 * that take an AdMetaInfo.
 */
package app.bridge;

import com.inmobi.media.na_2;

public final class NaRunnable implements Runnable {
    public final int mode;
    public final na_2 target;

    public NaRunnable(na_2 target, int i) {
        this.mode = i;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                na_2.a(this.target);
                return;
            case 1:
                na_2.b(this.target);
                return;
            default:
                na_2.c(this.target);
                return;
        }
    }
}
