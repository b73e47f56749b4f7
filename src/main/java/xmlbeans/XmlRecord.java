/*
 * Marker interface that adds no members to the XMLBeans XmlObject contract.
 */
package xmlbeans;

import org.apache.xmlbeans.XmlObject;

public interface XmlRecord extends XmlObject {
}
