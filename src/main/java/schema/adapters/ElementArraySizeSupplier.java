/*
 * Reports on each get the current length of an element's keyref (kind 0), unique (kind 1) or key
 * (any other kind) array, as a boxed Integer.
 */
package schema.adapters;

import java.util.function.Supplier;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.ElementImpl;

public final class ElementArraySizeSupplier implements Supplier {
  public final ElementImpl target;
  public final int         kind;

  public ElementArraySizeSupplier(ElementImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object get() {
    return switch (kind) {
      case 0 -> target.sizeOfKeyrefArray();
      case 1 -> target.sizeOfUniqueArray();
      // Any kind other than 0 or 1 reports the key array size.
      default -> target.sizeOfKeyArray();
    };
  }
}
