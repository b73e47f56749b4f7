/*
 * Each instance takes one DoubleMatrix from a static pool shared by all instances when it is
 * built.
 */
package expr;

import com.google.android.gms.common.api.internal.i0_2;

public final class EvalBuffer {
    public static final i0_2 POOL = new i0_2(8);
    public final DoubleMatrix buffer = (DoubleMatrix) POOL.get();
}
