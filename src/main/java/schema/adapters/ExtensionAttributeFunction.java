/*
 * Adapts indexed reads and inserts on an ExtensionTypeImpl's attribute and attribute-group
 * children to one Function, with kind fixed at construction choosing which call runs.
 */
package schema.adapters;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.ExtensionTypeImpl;

public final class ExtensionAttributeFunction implements Function {
    // selects which child collection is read or inserted into
    public final int kind;
    public final ExtensionTypeImpl extension;

    public ExtensionAttributeFunction(ExtensionTypeImpl extension, int kind) {
        this.kind = kind;
        this.extension = extension;
    }

    @Override
    public final Object apply(Object index) {
        // Kinds 0 and 1 read and insert attribute groups, 2 reads attributes, and any other value
        // inserts an attribute; the index must be an Integer, and a null index throws
        // NullPointerException on unboxing.
        switch (this.kind) {
            case 0:
                return extension.getAttributeGroupArray((Integer) index);
            case 1:
                return extension.insertNewAttributeGroup((Integer) index);
            case 2:
                return extension.getAttributeArray((Integer) index);
            default:
                return extension.insertNewAttribute((Integer) index);
        }
    }
}
