/*
 * A marker type that extends XmlObject with no members of its own.
 */
package ooxml.props;

public interface PropertyType extends org.apache.xmlbeans.XmlObject
{
}
