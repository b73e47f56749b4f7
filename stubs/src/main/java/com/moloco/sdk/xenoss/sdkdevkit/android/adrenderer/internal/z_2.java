// Plain stand-in for an internal Moloco SDK class (no public name; an ad SDK): a message is not handled.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal;

public class z_2 {
    public static Object a(z_2 target, String message) {
        return null;
    }
}
