/*
 * Returns the result of one of fourteen static Ql methods applied to the stored target, chosen by
 * mode, and passes it back as Object. The order is scrambled. Mode 0 gives Ql.d, mode 8 gives
 * Ql.a, and mode 13 or any unmatched value gives Ql.b.
 */
package app.bridge;

import com.inmobi.media.Ql;

import functions.Supplier2;

public final class QlValueSupplier implements Supplier2 {
    public final int mode;
    public final Ql target;

    public QlValueSupplier(Ql target, int i) {
        this.mode = i;
        this.target = target;
    }

    @Override // functions.Supplier2
    public final Object invoke() {
        // Modes 1 to 6 alternate between two runs of letters: i, m, j, n, k, l. Each mode must
        // therefore be checked against its case, not inferred from its neighbours.
        switch (this.mode) {
            case 0:
                return Ql.d(this.target);
            case 1:
                return Ql.i(this.target);
            case 2:
                return Ql.m(this.target);
            case 3:
                return Ql.j(this.target);
            case 4:
                return Ql.n(this.target);
            case 5:
                return Ql.k(this.target);
            case 6:
                return Ql.l(this.target);
            case 7:
                return Ql.h(this.target);
            case 8:
                return Ql.a(this.target);
            case 9:
                return Ql.e(this.target);
            case 10:
                return Ql.c(this.target);
            case 11:
                return Ql.f(this.target);
            case 12:
                return Ql.g(this.target);
            default:
                return Ql.b(this.target);
        }
    }
}
