// Plain stand-in for AppLovin's fullscreen ad view observer (an ad SDK).
package com.applovin.adview;

public class AppLovinFullscreenAdViewObserver {
}
