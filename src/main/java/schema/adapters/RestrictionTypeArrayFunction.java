/*
 * Maps a position to an entry of a restriction type's facet, attribute-group or attribute arrays,
 * either reading the existing entry or inserting a new one there, with kind choosing both the
 * array and the action. Most kinds pair a read with the insert one above it, such as 1 and 2 for
 * enumeration, but whiteSpace reads at 0 and inserts at 9, and attribute reads at 22 while
 * inserting one is the default.
 */
package schema.adapters;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.RestrictionTypeImpl;

public final class RestrictionTypeArrayFunction implements Function {
  public final RestrictionTypeImpl target;
  public final int                 kind;

  public RestrictionTypeArrayFunction(RestrictionTypeImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object apply(Object param) {
    // A null or non-Integer position throws here, before any array is touched.
    var i = ((Integer) param).intValue();
    return switch (kind) {
      case 0 -> target.getWhiteSpaceArray(i);
      case 1 -> target.getEnumerationArray(i);
      case 2 -> target.insertNewEnumeration(i);
      case 3 -> target.getMinExclusiveArray(i);
      case 4 -> target.insertNewMinExclusive(i);
      case 5 -> target.getMaxLengthArray(i);
      case 6 -> target.insertNewMaxLength(i);
      case 7 -> target.getAttributeGroupArray(i);
      case 8 -> target.insertNewAttributeGroup(i);
      case 9 -> target.insertNewWhiteSpace(i);
      case 10 -> target.getMaxInclusiveArray(i);
      case 11 -> target.insertNewMaxInclusive(i);
      case 12 -> target.getPatternArray(i);
      case 13 -> target.insertNewPattern(i);
      case 14 -> target.getLengthArray(i);
      case 15 -> target.insertNewLength(i);
      case 16 -> target.getMinInclusiveArray(i);
      case 17 -> target.insertNewMinInclusive(i);
      case 18 -> target.getFractionDigitsArray(i);
      case 19 -> target.insertNewFractionDigits(i);
      case 20 -> target.getMinLengthArray(i);
      case 21 -> target.insertNewMinLength(i);
      case 22 -> target.getAttributeArray(i);
      case 23 -> target.getMaxExclusiveArray(i);
      case 24 -> target.insertNewMaxExclusive(i);
      case 25 -> target.getTotalDigitsArray(i);
      case 26 -> target.insertNewTotalDigits(i);
      // Every kind outside 0 to 26 inserts a new attribute.
      default -> target.insertNewAttribute(i);
    };
  }
}
