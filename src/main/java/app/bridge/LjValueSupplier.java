/*
 * Returns, as an untyped Object, the result of one of nineteen static lj methods applied to the
 * stored target, chosen by the mode fixed at construction. The mapping does not follow the
 * letters. Modes 0 and 1 go to a and b, modes 2 to 9 go to l through s, and modes 10 to 17 go to c
 * through j. Mode 18 and any unmatched value fall to lj.k.
 */
package app.bridge;

import com.inmobi.media.lj;

import functions.Supplier2;

public final class LjValueSupplier implements Supplier2 {
    public final int mode;
    public final lj target;

    public LjValueSupplier(lj target, int i) {
        this.mode = i;
        this.target = target;
    }

    @Override // functions.Supplier2
    public final Object invoke() {
        // For example, mode 5 returns lj.o(target). Modes are positional, so inserting or
        // renumbering a case changes the value every caller with a higher mode receives.
        switch (this.mode) {
            case 0:
                return lj.a(this.target);
            case 1:
                return lj.b(this.target);
            case 2:
                return lj.l(this.target);
            case 3:
                return lj.m(this.target);
            case 4:
                return lj.n(this.target);
            case 5:
                return lj.o(this.target);
            case 6:
                return lj.p(this.target);
            case 7:
                return lj.q(this.target);
            case 8:
                return lj.r(this.target);
            case 9:
                return lj.s(this.target);
            case 10:
                return lj.c(this.target);
            case 11:
                return lj.d(this.target);
            case 12:
                return lj.e(this.target);
            case 13:
                return lj.f(this.target);
            case 14:
                return lj.g(this.target);
            case 15:
                return lj.h(this.target);
            case 16:
                return lj.i(this.target);
            case 17:
                return lj.j(this.target);
            default:
                return lj.k(this.target);
        }
    }
}
