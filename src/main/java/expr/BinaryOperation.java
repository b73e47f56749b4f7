/*
 * Holds one binary arithmetic node in an expression tree. The constructor links two child nodes
 * under it, and evaluate computes the left child, then the right, with the same context and
 * function table, and combines them by the op code.
 */
package expr;

import com.google.android.gms.common.api.internal.o0_2;

import evaluation.EvalContext;

public final class BinaryOperation extends ExprNode {
    // 0 add, 1 divide, 2 multiply, 3 power, otherwise subtract
    public final int op;
    public ExprNode left = null;
    public ExprNode right = null;

    public BinaryOperation(ExprNode left, ExprNode right, int op) {
        this.op = op;

        // checkChild is given the new child before the child is attached to this node.
        checkChild(left);
        // detach the previous child, if any
        if (this.left != null) {
            this.left.parent = null;
        }
        // The child points back to this node, so later code can walk upward from a child.
        left.parent = this;
        this.left = left;

        checkChild(right);
        // detach the previous child, if any
        if (this.right != null) {
            this.right.parent = null;
        }
        right.parent = this;
        this.right = right;
    }

    @Override
    public final double evaluate(EvalContext context, o0_2 functions) {
        // Any op outside 0 to 3 is treated as subtraction, e.g. op 7 with children 5 and 2 gives
        // 3.
        switch (this.op) {
            case 0:
                double lhs = this.left.evaluate(context, functions);
                return lhs + this.right.evaluate(context, functions);
            case 1:
                // This is plain double division, so a zero right side gives infinity or NaN rather
                // than an exception.
                return this.left.evaluate(context, functions) / this.right.evaluate(context, functions);
            case 2:
                double lhs2 = this.left.evaluate(context, functions);
                return lhs2 * this.right.evaluate(context, functions);
            case 3:
                // The left side is the base and the right side the exponent, e.g. 2 and 3 give 8.
                return Math.pow(this.left.evaluate(context, functions), this.right.evaluate(context, functions));
            default:
                return this.left.evaluate(context, functions) - this.right.evaluate(context, functions);
        }
    }
}
