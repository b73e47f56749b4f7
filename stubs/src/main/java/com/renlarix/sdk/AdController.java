// Plain stand-in for the Renlarix ad SDK's ad controller: the bridge a closed fullscreen ad reports to.
package com.renlarix.sdk;

public class AdController {
    public interface FullscreenAdBridge {
        void onAdClosed();
    }
}
