/*
 * Deletes the child at an index from one of a GroupImpl's child collections, as a Consumer bound
 * to the group and a kind.
 */
package schema.adapters;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.GroupImpl;

public final class GroupChildRemover implements Consumer {
    // selects which child collection is removed from
    public final int kind;
    public final GroupImpl group;

    public GroupChildRemover(GroupImpl group, int kind) {
        this.kind = kind;
        this.group = group;
    }

    @Override
    public final void accept(Object index) {
        // Kinds 0 to 4 remove from all, choice, element, any and group, matching
        // GroupChildCounter's numbering; any other kind removes a sequence. Each break stops one
        // removal from falling through into the next case, so exactly one remove call runs.
        switch (this.kind) {
            case 0:
                group.removeAll((Integer) index);
                break;
            case 1:
                group.removeChoice((Integer) index);
                break;
            case 2:
                group.removeElement((Integer) index);
                break;
            case 3:
                group.removeAny((Integer) index);
                break;
            case 4:
                group.removeGroup((Integer) index);
                break;
            default:
                group.removeSequence((Integer) index);
        }
    }
}
