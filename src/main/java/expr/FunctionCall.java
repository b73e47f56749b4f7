/*
 * Evaluates a named function call. Each argument node is evaluated in order into argValues. The
 * function table is then searched for the first entry whose name matches, ignoring case, and which
 * accepts that many arguments. That entry's result is returned, negated if the node is negated.
 */
package expr;

import app.latex.TexReader;

import com.google.android.gms.common.api.internal.o0_2;

import evaluation.EvalContext;
import function.Function2;

public final class FunctionCall extends NamedNode {
    public TexReader args;
    public double[] argValues;

    public FunctionCall(String name, boolean negated) {
        super(name, negated);
    }

    @Override
    public final double evaluate(EvalContext context, o0_2 functions) {
        int n = this.args.size;
        TexReader argList = this.args;
        // argValues must already have at least args.size slots, and the same array is overwritten
        // on every evaluation.
        for (int i = 0; i < n; i++) {
            this.argValues[i] = ((ExprNode) argList.get(i)).evaluate(context, functions);
        }
        return evaluate(n, functions);
    }

    private double evaluate(int paramCount, o0_2 functions) {
        // Entries are scanned in table order, so when names repeat the first entry that accepts
        // the count wins.
        for (int i = 0; i < functions.b; i++) {
            Function2[] functionTable = (Function2[]) functions.d;
            if (functionTable[i].acceptsArgCount(paramCount) && ((String[]) functions.c)[i].equalsIgnoreCase(this.name)) {
                double result = functionTable[i].apply(this.argValues, paramCount);
                return this.negated ? -result : result;
            }
        }
        // This is reached when no entry matches both name and count, e.g. a two-argument call when
        // only a one-argument entry has that name.
        throw new RuntimeException("function not found: " + this.name + ' ' + paramCount);
    }
}
