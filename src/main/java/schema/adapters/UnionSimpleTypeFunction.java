/*
 * Reads or inserts the simple-type children of a UnionImpl by index, as a Function bound to the
 * union and a kind.
 */
package schema.adapters;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.UnionDocumentImpl;

public final class UnionSimpleTypeFunction implements Function {
    // selects whether apply reads or inserts
    public final int kind;
    public final UnionDocumentImpl.UnionImpl union;

    public UnionSimpleTypeFunction(UnionDocumentImpl.UnionImpl union, int kind) {
        this.kind = kind;
        this.union = union;
    }

    @Override
    public final Object apply(Object index) {
        // Kind 0 reads the simple type at the index; every other kind inserts one. The Integer
        // cast means a null index throws NullPointerException and any other type throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                return union.getSimpleTypeArray((Integer) index);
            default:
                return union.insertNewSimpleType((Integer) index);
        }
    }
}
