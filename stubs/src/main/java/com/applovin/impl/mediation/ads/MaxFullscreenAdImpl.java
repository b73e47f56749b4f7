// Plain stand-in for an internal AppLovin SDK class (no public name; an ad SDK): a fullscreen ad is never shown.
package com.applovin.impl.mediation.ads;

import android.app.Activity;
import android.content.Context;
import com.applovin.impl.i;

public class MaxFullscreenAdImpl {
    public static void r(MaxFullscreenAdImpl ad, Activity activity, Context context, i state) {}

    public static void m(MaxFullscreenAdImpl ad, String placement, String customData, Activity activity) {}
}
