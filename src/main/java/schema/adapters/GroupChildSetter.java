/*
 * Writes a replacement child into a GroupImpl at a given index, as a BiConsumer of index and
 * value. The value is cast to the type the chosen collection holds, so the caller must pair each
 * kind with an object of the matching class.
 */
package schema.adapters;

import java.util.function.BiConsumer;

import org.apache.xmlbeans.impl.xb.xsdschema.All;
import org.apache.xmlbeans.impl.xb.xsdschema.AnyDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.ExplicitGroup;
import org.apache.xmlbeans.impl.xb.xsdschema.GroupRef;
import org.apache.xmlbeans.impl.xb.xsdschema.LocalElement;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.GroupImpl;

public final class GroupChildSetter implements BiConsumer {
    // selects which child collection is written
    public final int kind;
    public final GroupImpl group;

    public GroupChildSetter(GroupImpl group, int kind) {
        this.kind = kind;
        this.group = group;
    }

    @Override
    public final void accept(Object index, Object value) {
        // Here 2 sets a group reference, 3 an element and 4 an any, unlike GroupChildCounter,
        // where 2 is element; 0 takes an All, and 1 and the default both take an ExplicitGroup,
        // for choice and sequence. A mismatched non-null value throws ClassCastException before
        // the group changes.
        switch (this.kind) {
            case 0:
                group.setAllArray((Integer) index, (All) value);
                break;
            case 1:
                group.setChoiceArray((Integer) index, (ExplicitGroup) value);
                break;
            case 2:
                group.setGroupArray((Integer) index, (GroupRef) value);
                break;
            case 3:
                group.setElementArray((Integer) index, (LocalElement) value);
                break;
            case 4:
                group.setAnyArray((Integer) index, (AnyDocument.Any) value);
                break;
            default:
                group.setSequenceArray((Integer) index, (ExplicitGroup) value);
        }
    }
}
