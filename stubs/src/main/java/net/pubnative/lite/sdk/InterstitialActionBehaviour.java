// Plain stand-in for HyBid's interstitial action behaviour (an ad SDK).
package net.pubnative.lite.sdk;

public enum InterstitialActionBehaviour {
    HB_CREATIVE,
    HB_ACTION_BUTTON
}
