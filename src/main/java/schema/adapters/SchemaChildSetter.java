/*
 * Replaces the top-level schema child at an index with a given value, as a BiConsumer. Each kind
 * casts the value to the type of its collection and calls the matching array setter, so the index
 * and value arrive untyped and are checked only by these casts.
 */
package schema.adapters;

import java.util.function.BiConsumer;

import org.apache.xmlbeans.impl.xb.xsdschema.AnnotationDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.ImportDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.IncludeDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.NamedAttributeGroup;
import org.apache.xmlbeans.impl.xb.xsdschema.NamedGroup;
import org.apache.xmlbeans.impl.xb.xsdschema.NotationDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.RedefineDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelAttribute;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelComplexType;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelElement;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelSimpleType;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.SchemaDocumentImpl;

public final class SchemaChildSetter implements BiConsumer {
    // selects which child collection is written
    public final int kind;
    public final SchemaDocumentImpl.SchemaImpl schema;

    public SchemaChildSetter(SchemaDocumentImpl.SchemaImpl schema, int kind) {
        this.kind = kind;
        this.schema = schema;
    }

    @Override
    public final void accept(Object index, Object value) {
        // Setter codes differ from the counter and the remover: 0 and 1 are attribute and
        // annotation as elsewhere, but 2 is complex type, 3 simple type, 4 element, 5 include, 6
        // attribute group, 7 import, 8 redefine, 9 notation, and any other value a named group.
        // Example: replacing an element uses kind 4 here, while counting or removing elements uses
        // kind 3 in SchemaChildCounter and SchemaChildRemover.
        switch (this.kind) {
            case 0:
                // The cast runs before the setter is called, so a non-null value of the wrong
                // class throws ClassCastException and the schema is never passed the value.
                schema.setAttributeArray((Integer) index, (TopLevelAttribute) value);
                break;
            case 1:
                schema.setAnnotationArray((Integer) index, (AnnotationDocument.Annotation) value);
                break;
            case 2:
                schema.setComplexTypeArray((Integer) index, (TopLevelComplexType) value);
                break;
            case 3:
                schema.setSimpleTypeArray((Integer) index, (TopLevelSimpleType) value);
                break;
            case 4:
                schema.setElementArray((Integer) index, (TopLevelElement) value);
                break;
            case 5:
                schema.setIncludeArray((Integer) index, (IncludeDocument.Include) value);
                break;
            case 6:
                schema.setAttributeGroupArray((Integer) index, (NamedAttributeGroup) value);
                break;
            case 7:
                schema.setImportArray((Integer) index, (ImportDocument.Import) value);
                break;
            case 8:
                schema.setRedefineArray((Integer) index, (RedefineDocument.Redefine) value);
                break;
            case 9:
                schema.setNotationArray((Integer) index, (NotationDocument.Notation) value);
                break;
            default:
                schema.setGroupArray((Integer) index, (NamedGroup) value);
        }
    }
}
