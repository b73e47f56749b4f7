// Plain stand-in for AppLovin's ad view display error codes (an ad SDK).
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
    UNSPECIFIED
}
