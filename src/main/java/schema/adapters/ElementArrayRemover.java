/*
 * Removes the entry at a position from an element's keyref (kind 0), unique (kind 1) or key (any
 * other kind) array.
 */
package schema.adapters;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.ElementImpl;

public final class ElementArrayRemover implements Consumer {
  public final ElementImpl target;
  public final int         kind;

  public ElementArrayRemover(ElementImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void accept(Object pos) {
    var i = ((Integer) pos).intValue();
    // Kind 0 is keyref here but reads unique in the function class.
    switch (kind) {
      case 0 -> target.removeKeyref(i);
      case 1 -> target.removeUnique(i);
      // Any kind other than 0 or 1 removes a key.
      default -> target.removeKey(i);
    }
  }
}
