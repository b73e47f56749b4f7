package schema.adapters;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.RestrictionDocumentImpl;

/**
 * Adapts one indexed array operation of a restriction to a Function, chosen by kind. Even slots
 * mostly read an element and odd slots insert a new one, but slots 0 and 9 break that pattern, so
 * numbering here differs from the setter, remover and size classes.
 */
public final class RestrictionArrayFunction implements Function {
  public final RestrictionDocumentImpl.RestrictionImpl target;
  public final int                                     kind;

  public RestrictionArrayFunction(RestrictionDocumentImpl.RestrictionImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object apply(Object param) {
    // The argument must be a non-null Integer; anything else fails the cast or unboxing before any
    // call is made.
    var i = ((Integer) param).intValue();
    return switch (kind) {
      case 0 -> target.getWhiteSpaceArray(i);
      case 1 -> target.getPatternArray(i);
      case 2 -> target.insertNewPattern(i);
      case 3 -> target.getTotalDigitsArray(i);
      case 4 -> target.insertNewTotalDigits(i);
      case 5 -> target.getLengthArray(i);
      case 6 -> target.insertNewLength(i);
      case 7 -> target.getFractionDigitsArray(i);
      case 8 -> target.insertNewFractionDigits(i);
      case 9 -> target.insertNewWhiteSpace(i);
      case 10 -> target.getMinInclusiveArray(i);
      case 11 -> target.insertNewMinInclusive(i);
      case 12 -> target.getMaxLengthArray(i);
      case 13 -> target.insertNewMaxLength(i);
      case 14 -> target.getMinExclusiveArray(i);
      case 15 -> target.insertNewMinExclusive(i);
      case 16 -> target.getEnumerationArray(i);
      case 17 -> target.insertNewEnumeration(i);
      case 18 -> target.getMaxExclusiveArray(i);
      case 19 -> target.insertNewMaxExclusive(i);
      case 20 -> target.getMinLengthArray(i);
      case 21 -> target.insertNewMinLength(i);
      case 22 -> target.getMaxInclusiveArray(i);
      // Every kind outside 0 to 22, negatives included, falls through to inserting a
      // maxInclusive.
      default -> target.insertNewMaxInclusive(i);
    };
  }
}
