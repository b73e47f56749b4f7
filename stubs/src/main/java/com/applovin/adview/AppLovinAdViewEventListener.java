// Plain stand-in for AppLovin's ad view event listener (an ad SDK).
package com.applovin.adview;

public interface AppLovinAdViewEventListener {
}
