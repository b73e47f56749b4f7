// Plain stand-in for an internal Moloco SDK class (no public name; an ad SDK): a VAST list is not handled.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast;

import java.util.List;

public class e_2 {
    public static Object a(e_2 target, List<Object> items) {
        return null;
    }
}
