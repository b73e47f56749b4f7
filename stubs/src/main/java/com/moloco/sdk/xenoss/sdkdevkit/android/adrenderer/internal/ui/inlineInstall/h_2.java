// Plain stand-in for an internal Moloco SDK class (no public name; an ad SDK): an install event is not handled.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall;

import functions.Consumer2;

public class h_2 {
    public static Object a(Consumer2 callback, j event) {
        return null;
    }
}
