// Plain stand-in for an internal Moloco SDK class (no public name; an ad SDK): draws nothing.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer;

import androidx.compose.ui.graphics.ImageBitmap;
import androidx.compose.ui.graphics.drawscope.DrawScope;

public class A {
    public static Object a(ImageBitmap bitmap, DrawScope scope) {
        return null;
    }
}
