/*
 * XMLBeans document binding. The static factory resolves the schema type by its internal type name
 * from the POI OOXML type system, and documentType holds the type it finds.
 */
package ooxml.timestamp;

import org.apache.poi.schemas.ooxml.system.ooxml.TypeSystemHolder;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.schema.DocumentFactory;

public interface TimestampValidationDataDocument extends XmlObject {
    DocumentFactory<TimestampValidationDataDocument>
        documentFactory =
        new DocumentFactory<>(
            TypeSystemHolder.typeSystem,
            "timestampvalidationdataeb4bdoctype");

    SchemaType documentType = documentFactory.getType();
}
