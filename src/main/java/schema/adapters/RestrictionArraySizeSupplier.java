package schema.adapters;

import java.util.function.Supplier;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.RestrictionDocumentImpl;

/**
 * Returns the length of one facet array of a restriction as a boxed Integer, selected by kind.
 */
public final class RestrictionArraySizeSupplier implements Supplier {
  public final RestrictionDocumentImpl.RestrictionImpl target;
  public final int                                     kind;

  public RestrictionArraySizeSupplier(RestrictionDocumentImpl.RestrictionImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object get() {
    return switch (kind) {
      case 0 -> target.sizeOfPatternArray();
      case 1 -> target.sizeOfTotalDigitsArray();
      case 2 -> target.sizeOfLengthArray();
      case 3 -> target.sizeOfFractionDigitsArray();
      case 4 -> target.sizeOfMinInclusiveArray();
      case 5 -> target.sizeOfMaxLengthArray();
      case 6 -> target.sizeOfMinExclusiveArray();
      case 7 -> target.sizeOfEnumerationArray();
      case 8 -> target.sizeOfWhiteSpaceArray();
      case 9 -> target.sizeOfMaxExclusiveArray();
      case 10 -> target.sizeOfMinLengthArray();
      // Any kind outside 0 to 11 reports the maxInclusive array size.
      default -> target.sizeOfMaxInclusiveArray();
    };
  }
}
