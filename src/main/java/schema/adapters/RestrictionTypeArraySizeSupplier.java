package schema.adapters;

import java.util.function.Supplier;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.RestrictionTypeImpl;

/**
 * Returns the length of one array of a restriction type as a boxed Integer, selected by kind.
 */
public final class RestrictionTypeArraySizeSupplier implements Supplier {
  public final RestrictionTypeImpl target;
  public final int                 kind;

  public RestrictionTypeArraySizeSupplier(RestrictionTypeImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object get() {
    return switch (kind) {
      case 0 -> target.sizeOfEnumerationArray();
      case 1 -> target.sizeOfMinExclusiveArray();
      case 2 -> target.sizeOfMaxLengthArray();
      case 3 -> target.sizeOfAttributeGroupArray();
      case 4 -> target.sizeOfMaxInclusiveArray();
      case 5 -> target.sizeOfPatternArray();
      case 6 -> target.sizeOfLengthArray();
      case 7 -> target.sizeOfMinInclusiveArray();
      case 8 -> target.sizeOfWhiteSpaceArray();
      case 9 -> target.sizeOfFractionDigitsArray();
      case 10 -> target.sizeOfMinLengthArray();
      case 11 -> target.sizeOfMaxExclusiveArray();
      case 12 -> target.sizeOfTotalDigitsArray();
      // Any kind outside 0 to 12 reports the attribute array size.
      default -> target.sizeOfAttributeArray();
    };
  }
}
