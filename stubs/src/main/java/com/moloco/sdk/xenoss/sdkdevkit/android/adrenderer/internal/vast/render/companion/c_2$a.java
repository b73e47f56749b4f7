// Plain stand-in for an internal Moloco SDK class (no public name; an ad SDK): a companion error is not handled.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion;

public class c_2$a {
    public static Object a(c_2 companion, com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.c_2 error) {
        return null;
    }
}
