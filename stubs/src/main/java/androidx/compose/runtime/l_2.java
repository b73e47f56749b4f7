// Plain stand-in for a lambda class R8 placed in Compose's package (no public name): a one-argument callback.
package androidx.compose.runtime;

public interface l_2 {
    Object invoke(Object value);
}
