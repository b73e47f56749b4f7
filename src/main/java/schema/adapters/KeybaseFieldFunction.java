/*
 * Reads or inserts the field children of a KeybaseImpl by index, as a Function whose operation is
 * fixed by kind.
 */
package schema.adapters;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.KeybaseImpl;

public final class KeybaseFieldFunction implements Function {
    // selects whether apply reads or inserts
    public final int kind;
    public final KeybaseImpl keybase;

    public KeybaseFieldFunction(KeybaseImpl keybase, int kind) {
        this.kind = kind;
        this.keybase = keybase;
    }

    @Override
    public final Object apply(Object index) {
        // Kind 0 reads the field at the index; any other kind inserts one there. A null or
        // non-Integer index throws before the keybase is called.
        switch (this.kind) {
            case 0:
                return keybase.getFieldArray((Integer) index);
            default:
                return keybase.insertNewField((Integer) index);
        }
    }
}
