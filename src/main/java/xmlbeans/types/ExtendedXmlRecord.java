/*
 * Declares no members and only gives BaseXmlRecord a distinct subtype.
 */
package xmlbeans.types;

public interface ExtendedXmlRecord extends BaseXmlRecord {

}
