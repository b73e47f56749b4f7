// Plain stand-in for an internal Moloco SDK class (no public name; an ad SDK): a disposed effect is not handled.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose;

import androidx.compose.runtime.DisposableEffectScope;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.h_2;

public class a_2 {
    public static Object a(h_2 target, DisposableEffectScope scope) {
        return null;
    }
}
