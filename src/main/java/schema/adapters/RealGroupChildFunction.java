/*
 * Reads or inserts the all, sequence and choice children of a RealGroupImpl by index, with the
 * operation fixed by kind when the Function is built.
 */
package schema.adapters;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.RealGroupImpl;

public final class RealGroupChildFunction implements Function {
    // selects which child collection is read or inserted into
    public final int kind;
    public final RealGroupImpl realGroup;

    public RealGroupChildFunction(RealGroupImpl realGroup, int kind) {
        this.kind = kind;
        this.realGroup = realGroup;
    }

    @Override
    public final Object apply(Object index) {
        // Reads and inserts do not alternate in a fixed order: 0 reads all but 3 inserts all, 1
        // and 2 read and insert a sequence, 4 reads a choice, and any other value inserts a
        // choice.
        switch (this.kind) {
            case 0:
                return realGroup.getAllArray((Integer) index);
            case 1:
                return realGroup.getSequenceArray((Integer) index);
            case 2:
                return realGroup.insertNewSequence((Integer) index);
            case 3:
                return realGroup.insertNewAll((Integer) index);
            case 4:
                return realGroup.getChoiceArray((Integer) index);
            default:
                return realGroup.insertNewChoice((Integer) index);
        }
    }
}
