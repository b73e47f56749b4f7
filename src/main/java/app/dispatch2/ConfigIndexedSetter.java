/*
 * Wraps one indexed replacement on a ConfigImpl as a raw BiConsumer that takes the index as p1 and
 * the new element as p2. The kind set at construction chooses which of the four arrays every
 * accept call writes.
 */
package app.dispatch2;

import java.util.function.BiConsumer;

import org.apache.xmlbeans.impl.xb.xmlconfig.Extensionconfig;
import org.apache.xmlbeans.impl.xb.xmlconfig.Nsconfig;
import org.apache.xmlbeans.impl.xb.xmlconfig.Qnameconfig;
import org.apache.xmlbeans.impl.xb.xmlconfig.Usertypeconfig;
import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ConfigDocumentImpl;

/**
 * Calls one of several methods on the target, selected by kind.
 * @see ConfigDocumentImpl.ConfigImpl#setNamespaceArray(int, Nsconfig)
 * @see ConfigDocumentImpl.ConfigImpl#setExtensionArray(int, Extensionconfig)
 * @see ConfigDocumentImpl.ConfigImpl#setUsertypeArray(int, Usertypeconfig)
 * @see ConfigDocumentImpl.ConfigImpl#setQnameArray(int, Qnameconfig)
 */
public final class ConfigIndexedSetter implements BiConsumer {

    public final int kind;
    public final ConfigDocumentImpl.ConfigImpl target;

    public ConfigIndexedSetter(ConfigDocumentImpl.ConfigImpl target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object p1, Object p2) {
        // Each branch casts p2 to the element type of its own array, so a mismatched element
        // throws ClassCastException before the target is called. Kinds other than 0 to 2 fall
        // through to setQnameArray.
        switch (kind) {
            case 0: target.setNamespaceArray((Integer) p1, (Nsconfig) p2); return;
            case 1: target.setExtensionArray((Integer) p1, (Extensionconfig) p2); return;
            case 2: target.setUsertypeArray((Integer) p1, (Usertypeconfig ) p2); return;
        }
        target.setQnameArray((Integer) p1, (Qnameconfig) p2);
    }
}
