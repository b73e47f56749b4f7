/*
 * Gets the AppLovin SDK instance, selects MAX mediation, and starts initialization with a callback
 * built from the home fragment. The provider is set before initializeSdk so that it applies.
 */
package com.norrania.gemmy.ui.home

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.google.android.exoplayer2.analytics.CallbackAdapter

/** Starts the ads SDK once consent allows it. */
fun initializeMobileAdsSdk(context: Context, fragment: HomeFragment) {
    val sdk = AppLovinSdk.getInstance(context)
    sdk.setMediationProvider("max")
    sdk.initializeSdk(CallbackAdapter(fragment, context, 0))
}
