/*
 * Reports on each get the current length of the attribute-group array or the attribute array of an
 * attribute group, as fixed by kind at construction.
 */
package schema.adapters;

import java.util.function.Supplier;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.AttributeGroupImpl;

public final class AttributeGroupSizeSupplier implements Supplier {
  public final AttributeGroupImpl target;
  public final int                kind;

  public AttributeGroupSizeSupplier(AttributeGroupImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object get() {
    // The int size is boxed to an Integer to fit the Object return type.
    return switch (kind) {
      case 0 -> target.sizeOfAttributeGroupArray();
      // Any kind other than 0 reports the attribute array size.
      default -> target.sizeOfAttributeArray();
    };
  }
}
