/*
 * Counts the top-level children of one kind in a SchemaImpl, as a Supplier bound to the schema and
 * a kind code.
 */
package schema.adapters;

import java.util.function.Supplier;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.SchemaDocumentImpl;

public final class SchemaChildCounter implements Supplier {
    // selects which child collection is counted
    public final int kind;
    public final SchemaDocumentImpl.SchemaImpl schema;

    public SchemaChildCounter(SchemaDocumentImpl.SchemaImpl schema, int kind) {
        this.kind = kind;
        this.schema = schema;
    }

    @Override
    public final Object get() {
        // Codes 0 to 9 count attributes, annotations, simple types, elements, includes, attribute
        // groups, imports, redefines, complex types and notations; any other code counts groups.
        // SchemaChildRemover uses the same codes except 6 to 8, where it puts complex types first,
        // so counting and removing the same collection can need different codes.
        switch (this.kind) {
            case 0:
                return schema.sizeOfAttributeArray();
            case 1:
                return schema.sizeOfAnnotationArray();
            case 2:
                return schema.sizeOfSimpleTypeArray();
            case 3:
                return schema.sizeOfElementArray();
            case 4:
                return schema.sizeOfIncludeArray();
            case 5:
                return schema.sizeOfAttributeGroupArray();
            case 6:
                return schema.sizeOfImportArray();
            case 7:
                return schema.sizeOfRedefineArray();
            case 8:
                return schema.sizeOfComplexTypeArray();
            case 9:
                return schema.sizeOfNotationArray();
            default:
                return schema.sizeOfGroupArray();
        }
    }
}
