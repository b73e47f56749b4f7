package app.dispatch2;

import java.util.function.Supplier;

import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ConfigDocumentImpl;

/**
 * Calls one of several methods on the target, selected by kind.
 * @see ConfigDocumentImpl.ConfigImpl#sizeOfNamespaceArray()
 * @see ConfigDocumentImpl.ConfigImpl#sizeOfExtensionArray()
 * @see ConfigDocumentImpl.ConfigImpl#sizeOfUsertypeArray()
 * @see ConfigDocumentImpl.ConfigImpl#sizeOfQnameArray()
 */
public final class ConfigArraySizer implements Supplier {

    /**
     * Selects which array is measured; 0 to 2 are explicit and any other value reports the qname
     * array size.
     */
    public final int kind;
    public final ConfigDocumentImpl.ConfigImpl target;

    public ConfigArraySizer(ConfigDocumentImpl.ConfigImpl target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object get() {
        // The int result is autoboxed to Integer to satisfy Supplier.
        switch (kind) {
            case 0: return target.sizeOfNamespaceArray();
            case 1: return target.sizeOfExtensionArray();
            case 2: return target.sizeOfUsertypeArray();
        }
        // Default branch for kind 3 and any unmatched value.
        return target.sizeOfQnameArray();
    }
}
