// Plain stand-in for CameraX's Config (not on Maven Central): the option matcher type callers implement.
package androidx.camera.core.impl;

public interface Config {
    interface OptionMatcher {
    }
}
