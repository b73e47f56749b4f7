/*
 * Leaf node that returns its stored value and ignores both the context and the function table.
 */
package expr;

import com.google.android.gms.common.api.internal.o0_2;

import evaluation.EvalContext;

public final class Constant extends ExprNode {
    public double value;

    @Override
    public final double evaluate(EvalContext context, o0_2 functions) {
        return this.value;
    }
}
