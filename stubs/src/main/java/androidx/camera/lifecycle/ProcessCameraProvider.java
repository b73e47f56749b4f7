// Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (CameraX plain stand-in, a device): a phone with a
// back lens that has a flash unit and a front lens that has none; binding use cases to a lens gives its Camera.
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private ProcessCameraProvider() {}

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    /**
     * The lifecycle owner and the use cases are ignored in this stub: nothing is attached, and
     * each call builds a new Camera whose info and torch depend only on the lens.
     */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        final boolean back = cameraSelector.getLensFacing() == CameraSelector.LENS_FACING_BACK;
        final CameraInfo info = () -> back;
        final CameraControl control = torch -> back
                ? Futures.immediateFuture(null)
                : Futures.immediateFailedFuture(new IllegalStateException("No flash unit"));
        return new Camera() {
            @Override
            public CameraInfo getCameraInfo() { return info; }

            @Override
            public CameraControl getCameraControl() { return control; }
        };
    }

    /** Nothing stays bound between calls: each bindToLifecycle gives the lens afresh. */
    public void unbindAll() {}
}
