/*
 * Holds a po, Hi, oi and gi, and when run passes all four to a static ni method. Mode 0 uses ni.a,
 * and any other mode uses ni.b.
 */
package app.bridge;

import com.inmobi.media.Hi;
import com.inmobi.media.gi;
import com.inmobi.media.ni;
import com.inmobi.media.oi;
import com.inmobi.media.po;

public final class NiRunnable implements Runnable {
    public final int mode;
    public final po owner;
    public final gi config;
    public final oi info;
    public final Hi source;

    /**
     * Parameters arrive as owner, source, info, config, which is the order passed to ni, although
     * the fields are declared in a different order.
     */
    public NiRunnable(po owner, Hi source, oi info, gi config, int i) {
        this.mode = i;
        this.owner = owner;
        this.source = source;
        this.info = info;
        this.config = config;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ni.a(this.owner, this.source, this.info, this.config);
                return;
            default:
                ni.b(this.owner, this.source, this.info, this.config);
                return;
        }
    }
}
