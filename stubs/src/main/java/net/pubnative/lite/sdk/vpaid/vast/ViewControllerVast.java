// Plain stand-in for HyBid's VAST view controller (an ad SDK): an invalid link is ignored.
package net.pubnative.lite.sdk.vpaid.vast;

import net.pubnative.lite.sdk.InterstitialActionBehaviour;

public class ViewControllerVast {
    public static void f(ViewControllerVast controller, InterstitialActionBehaviour behaviour) {}
}
