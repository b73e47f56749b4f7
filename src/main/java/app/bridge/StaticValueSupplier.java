package app.bridge;

import com.inmobi.media.R9;
import com.inmobi.media.Rg;
import com.inmobi.media.Tj;
import com.inmobi.media.Vi;
import com.inmobi.media.Yg;
import com.inmobi.media.bk;
import com.inmobi.media.gi;
import com.inmobi.media.j9_2;
import com.inmobi.media.l4_2;
import com.inmobi.media.p6_2;
import com.inmobi.media.q6_2;
import com.inmobi.media.x9;
import com.inmobi.media.xi;
import com.inmobi.media.y3_2;
import com.inmobi.media.yh;
import com.inmobi.media.z5_2;

import functions.Supplier2;

/**
 * Holds only a mode and on invoke returns the result of one of thirty no-argument static methods
 * spread over seventeen classes; no target object is involved. Entries are grouped by class, so
 * classes with several methods take consecutive modes: gi uses 9 to 11, q6_2 uses 15 to 20, and
 * z5_2 uses 25 onward. Mode 29 or any unmatched value falls to z5_2.d.
 */
public final class StaticValueSupplier implements Supplier2 {
    public final int mode;

    public StaticValueSupplier(int i) {
        this.mode = i;
    }

    @Override // functions.Supplier2
    public final Object invoke() {
        // Within a class the method letters are not in mode order. For example, mode 16 returns
        // q6_2.c() and mode 17 returns q6_2.e().
        switch (this.mode) {
            case 0:
                return R9.b();
            case 1:
                return Rg.a();
            case 2:
                return Rg.f();
            case 3:
                return Tj.a();
            case 4:
                return Vi.a();
            case 5:
                return Vi.b();
            case 6:
                return Yg.c();
            case 7:
                return bk.c();
            // e_2 has no import in this file and is referenced by its full package name.
            case 8:
                return com.inmobi.media.e_2.a();
            case 9:
                return gi.A();
            case 10:
                return gi.y();
            case 11:
                return gi.f();
            case 12:
                return j9_2.a();
            case 13:
                return l4_2.a();
            case 14:
                return p6_2.a();
            case 15:
                return q6_2.a();
            case 16:
                return q6_2.c();
            case 17:
                return q6_2.e();
            case 18:
                return q6_2.b();
            case 19:
                return q6_2.d();
            case 20:
                return q6_2.f();
            case 21:
                return x9.b();
            case 22:
                return xi.a();
            case 23:
                return y3_2.b();
            case 24:
                return yh.a();
            case 25:
                return z5_2.C();
            case 26:
                return z5_2.c();
            case 27:
                return z5_2.a();
            case 28:
                return z5_2.D();
            default:
                return z5_2.d();
        }
    }
}
