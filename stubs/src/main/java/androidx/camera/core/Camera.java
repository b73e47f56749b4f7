// Stand-in for androidx.camera.core.Camera (CameraX plain stand-in): the bound device's info and control.
package androidx.camera.core;

public interface Camera {
    CameraInfo getCameraInfo();

    CameraControl getCameraControl();
}
