// Plain stand-in for an internal Play services measurement type (no public name): no consent state is read.
package com.google.android.gms.measurement.internal;

public final class zzjl {
    public static zzji e(char code) {
        return zzji.UNINITIALIZED;
    }
}
