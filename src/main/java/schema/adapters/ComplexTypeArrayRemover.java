/*
 * Removes the entry at a given position from a complex type's attribute-group array when kind is
 * 0, or from its attribute array for any other kind.
 */
package schema.adapters;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.ComplexTypeImpl;

public final class ComplexTypeArrayRemover implements Consumer {
  public final ComplexTypeImpl target;
  public final int             kind;

  public ComplexTypeArrayRemover(ComplexTypeImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void accept(Object pos) {
    // A null or non-Integer position throws here, before anything is removed.
    var i = ((Integer) pos).intValue();
    switch (kind) {
      case 0 -> target.removeAttributeGroup(i);
      // Any kind other than 0 removes an attribute.
      default -> target.removeAttribute(i);
    }
  }
}
