/*
 * Handles a click on a dialog by passing the stored geolocation permission callback and origin to
 * a static Nh method, along with the dialog and the clicked button. Mode 0 calls Nh.a, and any
 * other mode calls Nh.b.
 */
package app.bridge;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import com.inmobi.media.Nh;

public final class GeolocationDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final GeolocationPermissions.Callback callback;
    public final String origin;

    /**
     * The callback and origin are captured here because onClick receives only the dialog and
     * button index, and Nh needs all four values.
     */
    public GeolocationDialogListener(GeolocationPermissions.Callback callback, String origin, int i) {
        this.mode = i;
        this.callback = callback;
        this.origin = origin;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                Nh.a(this.callback, this.origin, dialogInterface, i);
                return;
            default:
                Nh.b(this.callback, this.origin, dialogInterface, i);
                return;
        }
    }
}
