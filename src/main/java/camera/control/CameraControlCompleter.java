/*
 * Adapts a Camera2CameraControl to CallbackToFutureAdapter: attachCompleter posts a
 * CameraOptionsUpdater that carries the completer onto the control's executor d, so the future is
 * settled later by that task. The returned string serves only as the future's debug label. Kind 0
 * passes updater kind 1, and every other kind passes updater kind 0.
 */
package camera.control;

import androidx.camera.camera2.interop.Camera2CameraControl;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class CameraControlCompleter implements CallbackToFutureAdapter.Resolver {
    public final int kind;
    public final Camera2CameraControl control;

    public CameraControlCompleter(Camera2CameraControl camera2CameraControl, int i) {
        this.kind = i;
        this.control = camera2CameraControl;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (this.kind) {
            case 0:
                Camera2CameraControl camera2CameraControl = this.control;
                camera2CameraControl.d.execute(new CameraOptionsUpdater(camera2CameraControl, completer, 1));
                return "addCaptureRequestOptions";
            default:
                Camera2CameraControl camera2CameraControl2 = this.control;
                camera2CameraControl2.d.execute(new CameraOptionsUpdater(camera2CameraControl2, completer, 0));
                return "clearCaptureRequestOptions";
        }
    }
}
