// Stand-in for androidx.camera.core.CameraInfo (CameraX plain stand-in).
package androidx.camera.core;

public interface CameraInfo {
    boolean hasFlashUnit();
}
