// Stand-in for androidx.camera.core.UseCase (CameraX plain stand-in): what a camera provider binds.
package androidx.camera.core;

public abstract class UseCase {
}
