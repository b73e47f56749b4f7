/*
 * Declares an empty interface, so implementing it adds no methods or fields.
 */
package xmlbeans.types;

public interface BaseXmlRecord {
}
