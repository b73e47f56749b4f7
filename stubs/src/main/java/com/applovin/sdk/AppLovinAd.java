// Plain stand-in for AppLovin's AppLovinAd (an ad SDK): no ad is ever loaded.
package com.applovin.sdk;

public interface AppLovinAd {
}
