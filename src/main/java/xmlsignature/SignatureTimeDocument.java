/*
 * XMLBeans document type for a signature time element. Lv is a factory bound to the type system
 * from TypeSystemHolder under a fixed type name, and Mv is the SchemaType taken from it when the
 * interface is initialised.
 */
package xmlsignature;

import org.apache.poi.schemas.ooxml.system.ooxml.TypeSystemHolder;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.schema.DocumentFactory;

public interface SignatureTimeDocument extends XmlObject {
    public static final DocumentFactory<SignatureTimeDocument> Lv = new DocumentFactory<SignatureTimeDocument>(TypeSystemHolder.typeSystem, "signaturetime9c91doctype");
    public static final SchemaType Mv = Lv.getType();
}
