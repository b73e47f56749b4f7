/*
 * Gives indexed access to a GroupImpl's children through one Function: each instance either
 * fetches the child at an index or inserts a new one there, depending on kind. Sizes come from
 * GroupChildCounter and deletions from GroupChildRemover, which number their kinds differently.
 */
package schema.adapters;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.GroupImpl;

public final class GroupChildFunction implements Function {
    // selects which child collection is read or inserted into
    public final int kind;
    public final GroupImpl group;

    public GroupChildFunction(GroupImpl group, int kind) {
        this.kind = kind;
        this.group = group;
    }

    @Override
    public final Object apply(Object index) {
        // Kind 0 reads a group reference and 9 inserts one; 1 and 2 read and insert all, 3 and 4
        // choice, 5 and 6 element, 7 and 8 any, 10 reads a sequence, and any other value inserts a
        // sequence. For example, kind 2 here inserts an all, while kind 2 in GroupChildCounter
        // counts elements.
        switch (this.kind) {
            case 0:
                return group.getGroupArray((Integer) index);
            case 1:
                return group.getAllArray((Integer) index);
            case 2:
                return group.insertNewAll((Integer) index);
            case 3:
                return group.getChoiceArray((Integer) index);
            case 4:
                return group.insertNewChoice((Integer) index);
            case 5:
                return group.getElementArray((Integer) index);
            case 6:
                return group.insertNewElement((Integer) index);
            case 7:
                return group.getAnyArray((Integer) index);
            case 8:
                return group.insertNewAny((Integer) index);
            case 9:
                return group.insertNewGroup((Integer) index);
            case 10:
                return group.getSequenceArray((Integer) index);
            default:
                return group.insertNewSequence((Integer) index);
        }
    }
}
