/*
 * At process start, loads the stored remote configs into remoteConfigs and starts a fresh fetch
 * whose result goes to a TaggedDispatcher; pdfUri lives only in memory.
 */
package com.norrania.gemmy

import android.app.Application
import app.remote.TaggedDispatcher

class GlobalApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // The configs stored by the last fetch serve until a new fetch arrives.
        remoteConfigs = RemoteConfigLoader.loadConfigs(this)
        FirebaseDataFetcher.fetchRemoteConfig(TaggedDispatcher(this, 9))
    }

    companion object {
        @JvmField
        var remoteConfigs: List<RemoteConfig>? = null

        /** A document handed to the app for onboarding. */
        @JvmField
        var pdfUri: String? = null
    }
}
