// Plain stand-in for an internal InMobi SDK class (no public name): the geolocation prompt's
// buttons only close the dialog.
package com.inmobi.media;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

public class Nh {
    public static void a(GeolocationPermissions.Callback callback, String origin, DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void b(GeolocationPermissions.Callback callback, String origin, DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
