/*
 * Casts the incoming Object and passes it, with the stored mh handler, to an mh.a overload. Mode 0
 * expects an hh, and any other mode expects a Zg. An argument of the wrong type throws
 * ClassCastException at the cast.
 */
package app.bridge;

import com.inmobi.media.Zg;
import com.inmobi.media.hh;
import com.inmobi.media.mh;

import functions.Consumer2;

public final class ResponseMapper implements Consumer2 {
    public final int mode;
    public final mh handler;

    public ResponseMapper(mh handler, int i) {
        this.mode = i;
        this.handler = handler;
    }

    @Override // functions.Consumer2
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                return mh.a(this.handler, (hh) obj);
            default:
                return mh.a(this.handler, (Zg) obj);
        }
    }
}
