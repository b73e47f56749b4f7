/*
 * Leaf node that looks its name up in the evaluation context and returns the value at the first
 * matching index, negated if the node is negated.
 */
package expr;

import com.google.android.gms.common.api.internal.o0_2;

import evaluation.EvalContext;

public final class Variable extends NamedNode {
    public Variable(String name, boolean negated) {
        super(name, negated);
    }

    @Override
    public final double evaluate(EvalContext context, o0_2 functions) {
        for (int index = 0; index < context.count; index++) {
            // The context's caseSensitive flag picks the comparison: with it off, a node named X
            // finds a value stored as x.
            if ((context.caseSensitive && ((String[]) context.names)[index].equals(this.name)) || (!context.caseSensitive && ((String[]) context.names)[index].equalsIgnoreCase(this.name))) {
                double value = ((double[]) context.values)[index];
                return this.negated ? -value : value;
            }
        }
        // Reached only when no name matches, and 0.0 is returned if control comes back from the
        // call.
        androidx.room.a_2.l(androidx.camera.core.processing.util.a_2.o("variable value has not been set: ", this.name));
        return 0.0d;
    }
}
