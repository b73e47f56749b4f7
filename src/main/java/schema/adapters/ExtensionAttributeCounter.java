/*
 * Exposes a child count of an ExtensionTypeImpl as a Supplier, so callers can read a size without
 * knowing which collection it is; kind picks attribute groups or attributes.
 */
package schema.adapters;

import java.util.function.Supplier;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.ExtensionTypeImpl;

public final class ExtensionAttributeCounter implements Supplier {
    // selects which child collection is counted
    public final int kind;
    public final ExtensionTypeImpl extension;

    public ExtensionAttributeCounter(ExtensionTypeImpl extension, int kind) {
        this.kind = kind;
        this.extension = extension;
    }

    @Override
    public final Object get() {
        // Kind 0 counts attribute groups; every other value, negatives included, counts
        // attributes, and the int result comes back boxed as an Integer.
        switch (this.kind) {
            case 0:
                return extension.sizeOfAttributeGroupArray();
            default:
                return extension.sizeOfAttributeArray();
        }
    }
}
