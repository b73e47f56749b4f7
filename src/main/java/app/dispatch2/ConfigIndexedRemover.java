/*
 * Wraps one removal by index on a ConfigImpl as a raw Consumer: the kind fixed at construction
 * picks which array accept shrinks, and the boxed index is unboxed for the call.
 */
package app.dispatch2;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ConfigDocumentImpl;

/**
 * Calls one of several methods on the target, selected by kind.
 * @see ConfigDocumentImpl.ConfigImpl#removeNamespace(int)
 * @see ConfigDocumentImpl.ConfigImpl#removeExtension(int)
 * @see ConfigDocumentImpl.ConfigImpl#removeUsertype(int)
 * @see ConfigDocumentImpl.ConfigImpl#removeQname(int)
 */
public final class ConfigIndexedRemover implements Consumer {

    public final int kind;
    public final ConfigDocumentImpl.ConfigImpl target;

    public ConfigIndexedRemover(ConfigDocumentImpl.ConfigImpl target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object p1) {
        // Kind 3, and any value outside 0 to 2, removes from the Qname array; for example, kind 9
        // with p1 of 0 calls removeQname(0).
        switch (kind) {
            case 0: target.removeNamespace((Integer) p1); return;
            case 1: target.removeExtension((Integer) p1); return;
            case 2: target.removeUsertype((Integer) p1); return;
        }
        target.removeQname((Integer) p1);
    }
}
