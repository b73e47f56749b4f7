// Plain stand-in for the Verve Atom SDK's consumer.
package com.verve.atom.sdk.utils.fi;

public interface AtomConsumer<T> {
    void accept(T value);
}
