// Plain stand-in for AppLovin's AppLovinAdView (an ad SDK).
package com.applovin.adview;

public class AppLovinAdView {
}
