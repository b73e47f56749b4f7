/*
 * Reports how many children of one kind a GroupImpl holds, as a Supplier whose kind is fixed at
 * construction.
 */
package schema.adapters;

import java.util.function.Supplier;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.GroupImpl;

public final class GroupChildCounter implements Supplier {
    // selects which child collection is counted
    public final int kind;
    public final GroupImpl group;

    public GroupChildCounter(GroupImpl group, int kind) {
        this.kind = kind;
        this.group = group;
    }

    @Override
    public final Object get() {
        // Codes 0 to 4 count all, choice, element, any and group children, and every other code
        // counts sequences. These codes belong to this class: GroupChildRemover uses the same
        // order, but GroupChildSetter and GroupChildFunction do not.
        switch (this.kind) {
            case 0:
                return group.sizeOfAllArray();
            case 1:
                return group.sizeOfChoiceArray();
            case 2:
                return group.sizeOfElementArray();
            case 3:
                return group.sizeOfAnyArray();
            case 4:
                return group.sizeOfGroupArray();
            default:
                return group.sizeOfSequenceArray();
        }
    }
}
