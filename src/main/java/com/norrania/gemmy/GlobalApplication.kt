package com.norrania.gemmy

import android.app.Application

class GlobalApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // The configs stored by the last fetch serve until a new fetch arrives.
        remoteConfigs = RemoteConfigLoader.loadConfigs(this)
    }

    companion object {
        @JvmField
        var remoteConfigs: List<RemoteConfig>? = null

        /** A document handed to the app for onboarding. */
        @JvmField
        var pdfUri: String? = null
    }
}
