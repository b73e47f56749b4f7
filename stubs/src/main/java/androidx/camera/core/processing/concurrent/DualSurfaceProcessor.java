// Plain stand-in for CameraX's DualSurfaceProcessor (not on Maven Central): its GL renderer is never started.
package androidx.camera.core.processing.concurrent;

import androidx.camera.core.DynamicRange;

public class DualSurfaceProcessor {
    public final Renderer a = new Renderer();

    public static class Renderer {
        public void e(DynamicRange dynamicRange) {}
    }
}
