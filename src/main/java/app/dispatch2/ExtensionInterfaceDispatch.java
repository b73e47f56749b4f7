package app.dispatch2;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ExtensionconfigImpl;

/**
 * Calls one of several methods on the target, selected by kind.
 * @see ExtensionconfigImpl#getInterfaceArray(int)
 * @see ExtensionconfigImpl#insertNewInterface(int)
 */
public final class ExtensionInterfaceDispatch implements Function {

    /**
     * Only 0 is matched; every other value, not just 1, inserts a new interface.
     */
    public final int kind;
    public final ExtensionconfigImpl target;

    public ExtensionInterfaceDispatch(ExtensionconfigImpl target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object p1) {
        // p1 must be a non-null Integer; it is unboxed to the int index.
        switch (kind) {
            case 0: return target.getInterfaceArray((Integer) p1);
        }
        return target.insertNewInterface((Integer) p1);
    }
}
