/*
 * Removes the top-level schema child at an index from the collection picked by kind, as a Consumer
 * bound to a SchemaImpl.
 */
package schema.adapters;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.SchemaDocumentImpl;

public final class SchemaChildRemover implements Consumer {
    // selects which child collection is removed from
    public final int kind;
    public final SchemaDocumentImpl.SchemaImpl schema;

    public SchemaChildRemover(SchemaDocumentImpl.SchemaImpl schema, int kind) {
        this.kind = kind;
        this.schema = schema;
    }

    @Override
    public final void accept(Object index) {
        // Codes 0 to 5 match SchemaChildCounter (attribute, annotation, simple type, element,
        // include, attribute group); 6 removes a complex type, 7 to 9 remove an import, redefine
        // and notation, and anything else removes a group. Every listed case ends in break, so
        // only one removal runs per call; the index is unboxed, so null throws
        // NullPointerException.
        switch (this.kind) {
            case 0:
                schema.removeAttribute((Integer) index);
                break;
            case 1:
                schema.removeAnnotation((Integer) index);
                break;
            case 2:
                schema.removeSimpleType((Integer) index);
                break;
            case 3:
                schema.removeElement((Integer) index);
                break;
            case 4:
                schema.removeInclude((Integer) index);
                break;
            case 5:
                schema.removeAttributeGroup((Integer) index);
                break;
            case 6:
                schema.removeComplexType((Integer) index);
                break;
            case 7:
                schema.removeImport((Integer) index);
                break;
            case 8:
                schema.removeRedefine((Integer) index);
                break;
            case 9:
                schema.removeNotation((Integer) index);
                break;
            default:
                schema.removeGroup((Integer) index);
        }
    }
}
