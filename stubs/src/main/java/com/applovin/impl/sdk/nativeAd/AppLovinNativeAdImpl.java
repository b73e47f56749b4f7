// Plain stand-in for an internal AppLovin SDK class (no public name; an ad SDK).
package com.applovin.impl.sdk.nativeAd;

public class AppLovinNativeAdImpl {
}
