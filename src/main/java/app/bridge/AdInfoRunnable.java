/*
 * Passes the stored na_2 target and AdMetaInfo to one of two static na_2 methods when run. Mode 0
 * calls na_2.a, and every other mode calls na_2.b, including negative values.
 */
package app.bridge;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.na_2;

public final class AdInfoRunnable implements Runnable {
    public final int mode;
    public final AdMetaInfo adInfo;
    public final na_2 target;

    public AdInfoRunnable(na_2 target, AdMetaInfo adInfo, int i) {
        this.mode = i;
        this.target = target;
        this.adInfo = adInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                na_2.a(this.target, this.adInfo);
                return;
            default:
                na_2.b(this.target, this.adInfo);
                return;
        }
    }
}
