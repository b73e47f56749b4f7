/*
 * Declares the XmlBeans document type for the properties element, which is resolved from the
 * shared type system.
 */
package ooxml.props;

import org.apache.poi.schemas.ooxml.system.ooxml.TypeSystemHolder;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.schema.DocumentFactory;

/**
 * XmlBeans document type for the properties element.
 */
public interface PropertiesDocument extends XmlObject
{
    static final DocumentFactory factory = new DocumentFactory<>(TypeSystemHolder.typeSystem, "propertiesee84doctype");

    /**
     * Depends on factory being set first, since interface fields initialize in textual order.
     */
    static final SchemaType documentType = PropertiesDocument.factory.getType();

}
