// Plain stand-in for InMobi's SDK initialisation listener (an ad SDK).
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
