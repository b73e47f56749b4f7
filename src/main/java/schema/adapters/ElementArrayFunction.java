/*
 * Maps a position to an element's unique, keyref or key entry, either reading the existing entry
 * or inserting a new one there, with kind choosing both the array and the action.
 */
package schema.adapters;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.ElementImpl;

public final class ElementArrayFunction implements Function {
  public final ElementImpl target;
  public final int         kind;

  public ElementArrayFunction(ElementImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object apply(Object param) {
    var i = ((Integer) param).intValue();
    // Reads sit at kinds 0, 1 and 4, and inserts at 2, 3 and every other kind.
    return switch (kind) {
      case 0 -> target.getUniqueArray(i);
      case 1 -> target.getKeyrefArray(i);
      case 2 -> target.insertNewKeyref(i);
      case 3 -> target.insertNewUnique(i);
      case 4 -> target.getKeyArray(i);
      // Any kind outside 0 to 4 inserts a new key.
      default -> target.insertNewKey(i);
    };
  }
}
