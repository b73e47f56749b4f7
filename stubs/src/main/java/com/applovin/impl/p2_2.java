// Plain stand-in for an internal AppLovin SDK class (no public name; an ad SDK): a fullscreen ad view is never shown.
package com.applovin.impl;

import android.app.Activity;
import android.view.ViewGroup;
import com.applovin.adview.AppLovinFullscreenAdViewObserver;

public class p2_2 {
    public static void d(p2_2 target, Activity activity, AppLovinFullscreenAdViewObserver observer, ViewGroup container) {}
}
