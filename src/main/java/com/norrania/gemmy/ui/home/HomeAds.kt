package com.norrania.gemmy.ui.home

import android.content.Context
import com.applovin.sdk.AppLovinSdk

/** Starts the ads SDK once consent allows it. */
fun initializeMobileAdsSdk(context: Context, fragment: HomeFragment) {
    val sdk = AppLovinSdk.getInstance(context)
    sdk.setMediationProvider("max")
    sdk.initializeSdk(null)
}
