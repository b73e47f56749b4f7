package schema.adapters;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.RestrictionTypeImpl;

/**
 * Removes the element at a position from one array of a restriction type. It shares its kind
 * numbering with the size supplier in slots 0 to 5 and 9 to 13.
 */
public final class RestrictionTypeArrayRemover implements Consumer {
  public final RestrictionTypeImpl target;
  public final int                 kind;

  public RestrictionTypeArrayRemover(RestrictionTypeImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void accept(Object pos) {
    // The position must be a non-null Integer.
    var i = ((Integer) pos).intValue();
    switch (kind) {
      case 0 -> target.removeEnumeration(i);
      case 1 -> target.removeMinExclusive(i);
      case 2 -> target.removeMaxLength(i);
      case 3 -> target.removeAttributeGroup(i);
      case 4 -> target.removeMaxInclusive(i);
      case 5 -> target.removePattern(i);
      case 6 -> target.removeWhiteSpace(i);
      case 7 -> target.removeLength(i);
      case 8 -> target.removeMinInclusive(i);
      case 9 -> target.removeFractionDigits(i);
      case 10 -> target.removeMinLength(i);
      case 11 -> target.removeMaxExclusive(i);
      case 12 -> target.removeTotalDigits(i);
      // Any kind outside 0 to 12 removes an attribute.
      default -> target.removeAttribute(i);
    }
  }
}
