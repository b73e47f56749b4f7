// Plain stand-in for an internal Play services measurement type (no public name): events are not logged.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

public class zzlj {
    public void y(String origin, String name, Bundle params, boolean a, boolean b, long timestamp) {}
}
