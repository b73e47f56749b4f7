// Plain stand-in for HyBid's invalid call-to-action listener (an ad SDK).
package net.pubnative.lite.sdk.vpaid;

public interface InvalidCTAUrlListener {
    void invalidCTAUrl();
}
