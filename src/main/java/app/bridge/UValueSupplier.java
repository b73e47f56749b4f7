/*
 * Returns U.c(target) when mode is 0 and U.b(target) for any other mode, passing the result back
 * as Object.
 */
package app.bridge;

import com.inmobi.media.U;

import functions.Supplier2;

public final class UValueSupplier implements Supplier2 {
    public final int mode;
    public final U target;

    public UValueSupplier(U target, int i) {
        this.mode = i;
        this.target = target;
    }

    @Override // functions.Supplier2
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return U.c(this.target);
            default:
                return U.b(this.target);
        }
    }
}
