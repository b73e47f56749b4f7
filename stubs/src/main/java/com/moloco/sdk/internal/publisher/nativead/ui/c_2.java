// Plain stand-in for an internal Moloco SDK class (no public name; an ad SDK): a result is not handled.
package com.moloco.sdk.internal.publisher.nativead.ui;

public class c_2 {
    public static Object a(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.h_2 target, com.moloco.sdk.xenoss.sdkdevkit.android.core.services.a_2.a_3.c_2 value) {
        return null;
    }
}
