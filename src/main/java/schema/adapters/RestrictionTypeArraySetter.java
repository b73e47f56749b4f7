package schema.adapters;

import java.util.function.BiConsumer;

import org.apache.xmlbeans.impl.xb.xsdschema.Attribute;
import org.apache.xmlbeans.impl.xb.xsdschema.AttributeGroupRef;
import org.apache.xmlbeans.impl.xb.xsdschema.Facet;
import org.apache.xmlbeans.impl.xb.xsdschema.NoFixedFacet;
import org.apache.xmlbeans.impl.xb.xsdschema.NumFacet;
import org.apache.xmlbeans.impl.xb.xsdschema.PatternDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.TotalDigitsDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.WhiteSpaceDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.RestrictionTypeImpl;

/**
 * Replaces an element at a position in one facet, attribute group or attribute array of a
 * restriction type. The kind order here is specific to this class.
 */
public final class RestrictionTypeArraySetter implements BiConsumer {
  public final RestrictionTypeImpl target;
  public final int                 kind;

  public RestrictionTypeArraySetter(RestrictionTypeImpl target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void accept(Object pos, Object value) {
    // The position must be a non-null Integer, and the value must match the chosen array's element
    // type or the cast throws.
    var i = ((Integer) pos).intValue();
    switch (kind) {
      case 0 -> target.setEnumerationArray(i, (NoFixedFacet) value);
      case 1 -> target.setMinExclusiveArray(i, (Facet) value);
      case 2 -> target.setWhiteSpaceArray(i, (WhiteSpaceDocument.WhiteSpace) value);
      case 3 -> target.setMaxLengthArray(i, (NumFacet) value);
      case 4 -> target.setAttributeGroupArray(i, (AttributeGroupRef) value);
      case 5 -> target.setMaxInclusiveArray(i, (Facet) value);
      case 6 -> target.setPatternArray(i, (PatternDocument.Pattern) value);
      case 7 -> target.setLengthArray(i, (NumFacet) value);
      case 8 -> target.setMinInclusiveArray(i, (Facet) value);
      case 9 -> target.setFractionDigitsArray(i, (NumFacet) value);
      case 10 -> target.setMinLengthArray(i, (NumFacet) value);
      case 11 -> target.setMaxExclusiveArray(i, (Facet) value);
      case 12 -> target.setTotalDigitsArray(i, (TotalDigitsDocument.TotalDigits) value);
      // Any kind outside 0 to 12 sets an attribute, so a value of another type fails the
      // Attribute cast.
      default -> target.setAttributeArray(i, (Attribute) value);
    }
  }
}
