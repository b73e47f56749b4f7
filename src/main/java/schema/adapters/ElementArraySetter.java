/*
 * Replaces the entry at a position in an element's keyref, unique or key array, chosen by kind,
 * casting the value to the type that array holds.
 */
package schema.adapters;

import java.util.function.BiConsumer;

import org.apache.xmlbeans.impl.xb.xsdschema.Keybase;
import org.apache.xmlbeans.impl.xb.xsdschema.KeyrefDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.ElementImpl;

public final class ElementArraySetter implements BiConsumer {
  public final ElementImpl target;
  public final int         kind;

  public ElementArraySetter(ElementImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void accept(Object pos, Object value) {
    var i = ((Integer) pos).intValue();
    switch (kind) {
      case 0 -> target.setKeyrefArray(i, (KeyrefDocument.Keyref) value);
      // Unique and key slots both take a Keybase, so the value's type alone does not decide which
      // array receives it.
      case 1 -> target.setUniqueArray(i, (Keybase) value);
      // Any kind other than 0 or 1 sets a key.
      default -> target.setKeyArray(i, (Keybase) value);
    }
  }
}
