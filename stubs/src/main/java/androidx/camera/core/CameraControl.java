// Stand-in for androidx.camera.core.CameraControl (CameraX plain stand-in).
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);
}
