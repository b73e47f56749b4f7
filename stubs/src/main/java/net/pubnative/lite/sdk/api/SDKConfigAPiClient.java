// Plain stand-in for HyBid's config client (an ad SDK).
package net.pubnative.lite.sdk.api;

public class SDKConfigAPiClient {
    public interface AtomConfigListener {
        void onAtomValueFetched(Boolean atomValueFetched);
    }
}
