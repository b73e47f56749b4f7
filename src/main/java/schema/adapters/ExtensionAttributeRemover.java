/*
 * Removes one attribute or attribute-group child of an ExtensionTypeImpl by index, packaged as a
 * Consumer so removal can be passed around alongside the counter and setter for the same
 * extension.
 */
package schema.adapters;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.ExtensionTypeImpl;

public final class ExtensionAttributeRemover implements Consumer {
    // selects which child collection is removed from
    public final int kind;
    public final ExtensionTypeImpl extension;

    public ExtensionAttributeRemover(ExtensionTypeImpl extension, int kind) {
        this.kind = kind;
        this.extension = extension;
    }

    @Override
    public final void accept(Object index) {
        // Kind 0 removes an attribute group; any other kind removes an attribute. The break keeps
        // case 0 from falling through into the default removal.
        switch (this.kind) {
            case 0:
                extension.removeAttributeGroup((Integer) index);
                break;
            default:
                extension.removeAttribute((Integer) index);
        }
    }
}
