/*
 * Chooses an image provider for each request from the first remote config entry and returns that
 * client's Bitmap result unchanged. One shared instance serves the whole app.
 */
package com.norrania.gemmy.api

import android.content.Context
import android.graphics.Bitmap
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.api.eachlabs.EachlabsRestClient
import com.norrania.gemmy.api.gemini.GeminiImageRestClient
import com.norrania.gemmy.api.openrouter.OpenRouterRestClient

/** Sends an image request to the provider remote config names ("gemini_api" by default). */
class ImageProviderRouter private constructor(private val context: Context) {

    /**
     * The config is read on every call, so a changed setting applies to the next request. A null
     * or empty config, or any name but the two listed, goes to Gemini.
     */
    suspend fun generateImage(prompt: String): Result<Bitmap> =
        when (RemoteConfigLoader.loadConfigs(context)?.firstOrNull()?.imageProvider ?: "gemini_api") {
            "openrouter" -> OpenRouterRestClient.getInstance(context).generateImage(prompt)
            "eachlabs" -> EachlabsRestClient.getInstance(context).generateImage(prompt)
            else -> GeminiImageRestClient.getInstance(context).generateImage(prompt)
        }

    companion object {
        @Volatile
        private var instance: ImageProviderRouter? = null

        fun getInstance(context: Context): ImageProviderRouter =
            instance ?: synchronized(this) {
                // Keeps the application context rather than the caller's, so the shared instance
                // holds no Activity.
                instance ?: ImageProviderRouter(context.applicationContext).also { instance = it }
            }
    }
}
