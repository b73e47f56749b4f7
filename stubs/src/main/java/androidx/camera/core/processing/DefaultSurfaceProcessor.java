// Plain stand-in for CameraX's DefaultSurfaceProcessor (not on Maven Central): its GL renderer is never started.
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;

public class DefaultSurfaceProcessor {
    public final Renderer a = new Renderer();

    public static class Renderer {
        public void e(DynamicRange dynamicRange) {}
    }
}
