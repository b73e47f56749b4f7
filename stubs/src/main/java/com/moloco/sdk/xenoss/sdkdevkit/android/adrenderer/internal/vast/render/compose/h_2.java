// Plain stand-in for an internal Moloco SDK class (no public name; an ad SDK): a playback flag is not handled.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.k;

public class h_2 {
    public static Object a(k target, Boolean flag) {
        return null;
    }
}
