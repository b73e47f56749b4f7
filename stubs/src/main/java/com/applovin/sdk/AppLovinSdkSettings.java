// Plain stand-in for com.applovin.sdk.AppLovinSdkSettings.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;
    private boolean verbose;

    public void setMuted(boolean muted) { this.muted = muted; }

    public boolean isMuted() { return muted; }

    /**
     * Stored but changes no logging here, unlike the SDK.
     */
    public void setVerboseLogging(boolean verbose) { this.verbose = verbose; }
}
