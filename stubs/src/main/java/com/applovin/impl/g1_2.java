// Plain stand-in for an internal AppLovin SDK class (no public name; an ad SDK): opening an ad's link does nothing.
package com.applovin.impl;

import android.app.Activity;
import android.net.Uri;
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl;

public class g1_2 {
    public static void c(g1_2 target, AppLovinNativeAdImpl ad, Activity activity, Uri uri) {}

    public static void d(g1_2 target, com.applovin.impl.adview.a_2 adView, Activity activity, Uri uri) {}
}
