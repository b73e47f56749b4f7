/*
 * Replaces the entry at a given position in a complex type's attribute-group array (kind 0) or
 * attribute array (any other kind), casting the value to the matching element type.
 */
package schema.adapters;

import java.util.function.BiConsumer;

import org.apache.xmlbeans.impl.xb.xsdschema.Attribute;
import org.apache.xmlbeans.impl.xb.xsdschema.AttributeGroupRef;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.ComplexTypeImpl;

public final class ComplexTypeArraySetter implements BiConsumer {
  public final ComplexTypeImpl target;
  public final int             kind;

  public ComplexTypeArraySetter(ComplexTypeImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void accept(Object pos, Object value) {
    // A null or non-Integer position throws here, before the value is cast.
    var i = ((Integer) pos).intValue();
    switch (kind) {
      case 0 -> target.setAttributeGroupArray(i, (AttributeGroupRef) value);
      // Any kind other than 0 sets an attribute.
      default -> target.setAttributeArray(i, (Attribute) value);
    }
  }
}
