// Plain stand-in for an internal Moloco SDK class (no public name; an ad SDK): a click on its ad image does nothing.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui;

import android.view.View;

public class b_2 {
    public static void a(b_2 target, String imageUrl, View view) {}
}
