/*
 * Declares no members and only gives BaseXmlRecordView a distinct subtype.
 */
package xmlbeans.types;

public interface ExtendedXmlRecordView extends BaseXmlRecordView {
}
