/*
 * Reports on each get the current length of a complex type's attribute-group array (kind 0) or
 * attribute array (any other kind), as a boxed Integer.
 */
package schema.adapters;

import java.util.function.Supplier;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.ComplexTypeImpl;

public final class ComplexTypeSizeSupplier implements Supplier {
  public final ComplexTypeImpl target;
  public final int             kind;

  public ComplexTypeSizeSupplier(ComplexTypeImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object get() {
    return switch (kind) {
      case 0 -> target.sizeOfAttributeGroupArray();
      // Any kind other than 0 reports the attribute array size.
      default -> target.sizeOfAttributeArray();
    };
  }
}
