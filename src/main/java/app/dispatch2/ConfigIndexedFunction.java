/*
 * Adapts one indexed operation on a ConfigImpl to the raw Function interface, so a caller can hold
 * one object per operation and invoke it with only an index. The constructor fixes the target and
 * a kind code, and apply reads kind on every call and sends the boxed index to the matching get or
 * insertNew method, returning its result as Object.
 */
package app.dispatch2;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ConfigDocumentImpl;

/**
 * Calls one of several methods on the target, selected by kind.
 * @see ConfigDocumentImpl.ConfigImpl#getUsertypeArray(int)
 * @see ConfigDocumentImpl.ConfigImpl#getNamespaceArray(int)
 * @see ConfigDocumentImpl.ConfigImpl#insertNewNamespace(int)
 * @see ConfigDocumentImpl.ConfigImpl#getExtensionArray(int)
 * @see ConfigDocumentImpl.ConfigImpl#insertNewExtension(int)
 * @see ConfigDocumentImpl.ConfigImpl#insertNewUsertype(int)
 * @see ConfigDocumentImpl.ConfigImpl#getQnameArray(int)
 * @see ConfigDocumentImpl.ConfigImpl#insertNewQname(int)
 */
public final class ConfigIndexedFunction implements Function {

    public final int kind;
    public final ConfigDocumentImpl.ConfigImpl target;

    public ConfigIndexedFunction(ConfigDocumentImpl.ConfigImpl target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object p1) {
        // Kinds 0 to 6 are matched explicitly, and any other value reaches insertNewQname. A null
        // p1 throws NullPointerException when the Integer is unboxed to int.
        switch (kind) {
            case 0: return target.getUsertypeArray((Integer) p1);
            case 1: return target.getNamespaceArray((Integer) p1);
            case 2: return target.insertNewNamespace((Integer) p1);
            case 3: return target.getExtensionArray((Integer) p1);
            case 4: return target.insertNewExtension((Integer) p1);
            case 5: return target.insertNewUsertype((Integer) p1);
            case 6: return target.getQnameArray((Integer) p1);
        }
        return target.insertNewQname((Integer) p1);
    }
}
