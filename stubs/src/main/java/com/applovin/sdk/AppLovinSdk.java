// Plain stand-in for com.applovin.sdk.AppLovinSdk: initialisation completes at once; no ads load.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private boolean initialized;
    private String mediationProvider;

    private AppLovinSdk() {}

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public AppLovinSdkSettings getSettings() { return settings; }

    public void setMediationProvider(String provider) { mediationProvider = provider; }

    public boolean isInitialized() { return initialized; }

    public void initializeSdk(SdkInitializationListener listener) {
        // Sets initialised at once; the listener's configuration always reports an empty country
        // code, unlike the SDK.
        initialized = true;
        // Like the SDK, the listener hears back on the main thread.
        if (listener != null) new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onSdkInitialized(() -> ""));
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) { getInstance(context).initializeSdk(listener); }
}
