/*
 * Runs on the control's executor d and installs a new completer on the control. First it sets b to
 * true. Then it fails any completer still held in g with OperationCanceledException and stores the
 * new completer in g. When a is set, it starts a future built from q on the implementation c,
 * attaches an h_2 listener that runs on d, and resets b to false. The task reads and writes the
 * control's fields a, b, c, d and g directly. Both kinds run the same steps.
 */
package camera.control;

import androidx.camera.camera2.internal.Camera2CameraControlImpl;
import androidx.camera.camera2.internal.q;
import androidx.camera.camera2.interop.Camera2CameraControl;
import androidx.camera.core.CameraControl;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.android.exoplayer2.analytics.h_2;

public final class CameraOptionsUpdater implements Runnable {
    public final int kind;
    public final CallbackToFutureAdapter.Completer completer;
    public final Camera2CameraControl control;

    public CameraOptionsUpdater(Camera2CameraControl camera2CameraControl, CallbackToFutureAdapter.Completer completer, int i) {
        this.kind = i;
        this.control = camera2CameraControl;
        this.completer = completer;
    }

    @Override
    public final void run() {
        // The kind value only picks which branch runs, and each branch follows the same sequence.
        switch (this.kind) {
            case 0:
                Camera2CameraControl camera2CameraControl = this.control;
                camera2CameraControl.b = true;
                CameraControl.OperationCanceledException operationCanceledException = new CameraControl.OperationCanceledException("Camera2CameraControl was updated with new options.");
                // An earlier completer that is still pending gets failed before it is replaced, so
                // its future is not left unresolved once its options are superseded.
                CallbackToFutureAdapter.Completer completer = camera2CameraControl.g;
                if (completer != null) {
                    completer.d(operationCanceledException);
                    camera2CameraControl.g = null;
                }
                // The new completer is stored whether or not a is set, so a later update can still
                // cancel it.
                camera2CameraControl.g = this.completer;
                // When a is false the task stops here, with b still true and the completer left
                // pending in g.
                if (camera2CameraControl.a) {
                    Camera2CameraControlImpl impl = camera2CameraControl.c;
                    // getClass() only forces a NullPointerException here if c is null, before any
                    // future is built.
                    impl.getClass();
                    // The listener is registered with executor d, so it runs on the same executor
                    // as this task.
                    Futures.h(CallbackToFutureAdapter.a(new q(impl, 8))).addListener(new h_2(camera2CameraControl, 22), camera2CameraControl.d);
                    camera2CameraControl.b = false;
                    return;
                }
                return;
            default:
                Camera2CameraControl camera2CameraControl2 = this.control;
                camera2CameraControl2.b = true;
                CameraControl.OperationCanceledException operationCanceledException2 = new CameraControl.OperationCanceledException("Camera2CameraControl was updated with new options.");
                CallbackToFutureAdapter.Completer completer2 = camera2CameraControl2.g;
                if (completer2 != null) {
                    completer2.d(operationCanceledException2);
                    camera2CameraControl2.g = null;
                }
                camera2CameraControl2.g = this.completer;
                if (camera2CameraControl2.a) {
                    Camera2CameraControlImpl impl2 = camera2CameraControl2.c;
                    impl2.getClass();
                    Futures.h(CallbackToFutureAdapter.a(new q(impl2, 8))).addListener(new h_2(camera2CameraControl2, 22), camera2CameraControl2.d);
                    camera2CameraControl2.b = false;
                    return;
                }
                return;
        }
    }
}
