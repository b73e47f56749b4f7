// Stand-in for androidx.camera.core.Preview (CameraX plain stand-in): hands its frames' target to a surface provider.
package androidx.camera.core;

public final class Preview extends UseCase {
    public interface SurfaceProvider {}

    private SurfaceProvider surfaceProvider;

    private Preview() {}

    /**
     * Only stores the provider in this stub; CameraX's Preview asks it for a surface once the use
     * case is bound.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) { this.surfaceProvider = surfaceProvider; }

    public static final class Builder {
        public Preview build() { return new Preview(); }
    }
}
