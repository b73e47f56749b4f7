package schema.adapters;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.RestrictionDocumentImpl;

/**
 * Removes the element at a position from one facet array of a restriction. It shares its kind
 * numbering with the size supplier, except for slots 6 and 8.
 */
public final class RestrictionArrayRemover implements Consumer {
  public final RestrictionDocumentImpl.RestrictionImpl target;
  public final int                                     kind;

  public RestrictionArrayRemover(RestrictionDocumentImpl.RestrictionImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void accept(Object pos) {
    // The position must be a non-null Integer.
    var i = ((Integer) pos).intValue();
    switch (kind) {
      case 0 -> target.removePattern(i);
      case 1 -> target.removeTotalDigits(i);
      case 2 -> target.removeLength(i);
      case 3 -> target.removeFractionDigits(i);
      case 4 -> target.removeMinInclusive(i);
      case 5 -> target.removeMaxLength(i);
      case 6 -> target.removeWhiteSpace(i);
      case 7 -> target.removeMinExclusive(i);
      case 8 -> target.removeEnumeration(i);
      case 9 -> target.removeMaxExclusive(i);
      case 10 -> target.removeMinLength(i);
      // Any kind outside 0 to 11 removes a maxInclusive.
      default -> target.removeMaxInclusive(i);
    }
  }
}
