/*
 * Replaces the entry at a position in one facet array of a restriction, with kind picking the
 * array and the cast applied to the value. The numbering is this class's own: kind 2 sets
 * whiteSpace here, while in the size supplier kind 2 measures length and whiteSpace sits at 8.
 */
package schema.adapters;

import java.util.function.BiConsumer;

import org.apache.xmlbeans.impl.xb.xsdschema.Facet;
import org.apache.xmlbeans.impl.xb.xsdschema.NoFixedFacet;
import org.apache.xmlbeans.impl.xb.xsdschema.NumFacet;
import org.apache.xmlbeans.impl.xb.xsdschema.PatternDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.TotalDigitsDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.WhiteSpaceDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.RestrictionDocumentImpl;

public final class RestrictionArraySetter implements BiConsumer {
  public final RestrictionDocumentImpl.RestrictionImpl target;
  public final int                                     kind;

  public RestrictionArraySetter(RestrictionDocumentImpl.RestrictionImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void accept(Object pos, Object value) {
    // The position is unboxed before the switch, so a null or non-Integer position throws before
    // any cast of the value.
    var i = ((Integer) pos).intValue();
    switch (kind) {
      case 0 -> target.setPatternArray(i, (PatternDocument.Pattern) value);
      case 1 -> target.setTotalDigitsArray(i, (TotalDigitsDocument.TotalDigits) value);
      case 2 -> target.setWhiteSpaceArray(i, (WhiteSpaceDocument.WhiteSpace) value);
      // Length, fractionDigits, maxLength and minLength all take a NumFacet, so a NumFacet value
      // passes the cast at kinds 3, 4, 6 and 10 alike.
      case 3 -> target.setLengthArray(i, (NumFacet) value);
      case 4 -> target.setFractionDigitsArray(i, (NumFacet) value);
      case 5 -> target.setMinInclusiveArray(i, (Facet) value);
      case 6 -> target.setMaxLengthArray(i, (NumFacet) value);
      case 7 -> target.setMinExclusiveArray(i, (Facet) value);
      case 8 -> target.setEnumerationArray(i, (NoFixedFacet) value);
      case 9 -> target.setMaxExclusiveArray(i, (Facet) value);
      case 10 -> target.setMinLengthArray(i, (NumFacet) value);
      // Any kind outside 0 to 10 sets a maxInclusive element.
      default -> target.setMaxInclusiveArray(i, (Facet) value);
    }
  }
}
