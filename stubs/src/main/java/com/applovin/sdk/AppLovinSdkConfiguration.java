// Plain stand-in for com.applovin.sdk.AppLovinSdkConfiguration.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
    String getCountryCode();
}
