// Plain stand-in for an internal Moloco SDK class (no public name; an ad SDK): an error is not handled.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal;

public class y_2 {
    public static Object a(y_2 target, com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.d_2 error) {
        return null;
    }
}
