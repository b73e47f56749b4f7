package schema.adapters;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.ComplexTypeImpl;

/**
 * Reads or inserts attribute groups and attributes of a complex type by position, selected by
 * kind.
 */
public final class ComplexTypeArrayFunction implements Function {
  public final ComplexTypeImpl target;
  public final int             kind;

  public ComplexTypeArrayFunction(ComplexTypeImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object apply(Object param) {
    var i = ((Integer) param).intValue();
    return switch (kind) {
      case 0 -> target.getAttributeGroupArray(i);
      case 1 -> target.insertNewAttributeGroup(i);
      case 2 -> target.getAttributeArray(i);
      // Any kind above 2, or a negative one, inserts a new attribute.
      default -> target.insertNewAttribute(i);
    };
  }
}
