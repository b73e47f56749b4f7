/*
 * Replaces the child at a given index of an ExtensionTypeImpl, as a BiConsumer taking the index
 * and the new value, for either the attribute-group or the attribute collection.
 */
package schema.adapters;

import java.util.function.BiConsumer;

import org.apache.xmlbeans.impl.xb.xsdschema.Attribute;
import org.apache.xmlbeans.impl.xb.xsdschema.AttributeGroupRef;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.ExtensionTypeImpl;

public final class ExtensionAttributeSetter implements BiConsumer {
    // selects which child collection is written
    public final int kind;
    public final ExtensionTypeImpl extension;

    public ExtensionAttributeSetter(ExtensionTypeImpl extension, int kind) {
        this.kind = kind;
        this.extension = extension;
    }

    @Override
    public final void accept(Object index, Object value) {
        // Kind 0 expects an AttributeGroupRef value and any other kind an Attribute; a non-null
        // value of the other type throws ClassCastException before the extension is touched, and a
        // null index fails when unboxed.
        switch (this.kind) {
            case 0:
                extension.setAttributeGroupArray((Integer) index, (AttributeGroupRef) value);
                break;
            default:
                extension.setAttributeArray((Integer) index, (Attribute) value);
        }
    }
}
