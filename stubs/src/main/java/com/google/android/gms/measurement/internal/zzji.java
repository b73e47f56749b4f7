// Plain stand-in for an internal Play services measurement type (no public name): consent states.
package com.google.android.gms.measurement.internal;

public enum zzji {
    UNINITIALIZED,
    POLICY,
    DENIED,
    GRANTED
}
