/*
 * Fetches or inserts a top-level schema child at an index, bundling twenty-two operations behind
 * one Function whose kind is chosen at construction. Sizes come from SchemaChildCounter, deletions
 * from SchemaChildRemover and replacements from SchemaChildSetter, each with its own kind
 * numbering, so one collection can have several different codes across these classes.
 */
package schema.adapters;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.SchemaDocumentImpl;

public final class SchemaChildFunction implements Function {
    // selects which child collection is read or inserted into
    public final int kind;
    public final SchemaDocumentImpl.SchemaImpl schema;

    public SchemaChildFunction(SchemaDocumentImpl.SchemaImpl schema, int kind) {
        this.kind = kind;
        this.schema = schema;
    }

    @Override
    public final Object apply(Object index) {
        // Complex types are split: 0 reads and 9 inserts. Otherwise pairs run read then insert: 1
        // and 2 attributes, 3 and 4 annotations, 5 and 6 simple types, 7 and 8 elements, 10 and 11
        // includes, 12 and 13 attribute groups, 14 and 15 imports, 16 and 17 redefines, 18 and 19
        // notations, and 20 reads groups. Any other value, including negatives or values above 21,
        // inserts a group.
        switch (this.kind) {
            case 0:
                return schema.getComplexTypeArray((Integer) index);
            case 1:
                return schema.getAttributeArray((Integer) index);
            case 2:
                return schema.insertNewAttribute((Integer) index);
            case 3:
                return schema.getAnnotationArray((Integer) index);
            case 4:
                return schema.insertNewAnnotation((Integer) index);
            case 5:
                return schema.getSimpleTypeArray((Integer) index);
            case 6:
                return schema.insertNewSimpleType((Integer) index);
            case 7:
                return schema.getElementArray((Integer) index);
            case 8:
                return schema.insertNewElement((Integer) index);
            case 9:
                return schema.insertNewComplexType((Integer) index);
            case 10:
                return schema.getIncludeArray((Integer) index);
            case 11:
                return schema.insertNewInclude((Integer) index);
            case 12:
                return schema.getAttributeGroupArray((Integer) index);
            case 13:
                return schema.insertNewAttributeGroup((Integer) index);
            case 14:
                return schema.getImportArray((Integer) index);
            case 15:
                return schema.insertNewImport((Integer) index);
            case 16:
                return schema.getRedefineArray((Integer) index);
            case 17:
                return schema.insertNewRedefine((Integer) index);
            case 18:
                return schema.getNotationArray((Integer) index);
            case 19:
                return schema.insertNewNotation((Integer) index);
            case 20:
                return schema.getGroupArray((Integer) index);
            default:
                return schema.insertNewGroup((Integer) index);
        }
    }
}
