/*
 * Declares an empty interface that asks nothing of the types that implement it.
 */
package xmlbeans.types;

public interface BaseXmlRecordView {
}
