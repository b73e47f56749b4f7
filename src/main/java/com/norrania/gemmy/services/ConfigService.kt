/*
 * getUserConfig returns the cached config when one is stored and no refresh is forced. Otherwise
 * it posts the device id to the region chosen by RegionSelector and parses the reply with Gson. It
 * throws unless the reply has success and allLimits, and only a good reply replaces the cache.
 */
package com.norrania.gemmy.services

import android.content.Context
import com.google.gson.Gson
import com.norrania.gemmy.api.gemini.FirebaseAuthInterceptor
import com.norrania.gemmy.api.gemini.RegionSelector
import com.norrania.gemmy.data.CachedUserConfig
import com.norrania.gemmy.data.UserConfigResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The user's tier and the credit limits of every tier, from the cloud function getUserConfig.
 * The last answer is kept as JSON in "config_cache" under "user_config" and served again
 * unless a refresh is forced.
 */
object ConfigService {

    private const val PREFS_NAME = "config_cache"
    private const val KEY_USER_CONFIG = "user_config"

    private val gson = Gson()
    /**
     * Built on first use. Every request it sends passes through FirebaseAuthInterceptor.
     */
    private val client by lazy { OkHttpClient.Builder().addInterceptor(FirebaseAuthInterceptor()).build() }

    suspend fun getUserConfig(context: Context, forceRefresh: Boolean = false): CachedUserConfig {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        if (!forceRefresh) {
            // No network call is made here. With forceRefresh = true this step is skipped even
            // when a cached answer exists.
            prefs.getString(KEY_USER_CONFIG, null)?.let { return gson.fromJson(it, CachedUserConfig::class.java) }
        }
        // The request body is a JSON object with the single field deviceId, the same id that
        // DeviceIdProvider gives to the purchase records.
        val body = gson.toJson(mapOf("deviceId" to DeviceIdProvider.getDeviceId(context)))
            .toRequestBody("application/json".toMediaType())
        // The base URL is asked for on every fetch, so a change in RegionSelector's choice applies
        // to the next refresh.
        val request = Request.Builder().url(RegionSelector.getBestBaseUrl() + "/getUserConfig").post(body).build()
        // execute() blocks, so it runs on Dispatchers.IO. use closes the response once the body
        // has been read.
        val response = withContext(Dispatchers.IO) {
            // The body is parsed whatever the HTTP status. A null body makes Gson return null, and
            // that case then falls into the error branch below.
            client.newCall(request).execute().use { gson.fromJson(it.body?.string(), UserConfigResponse::class.java) }
        }
        val limits = response?.allLimits
        // A null reply, success = false or missing allLimits all throw. The message is the
        // server's error, or "No user config" when it sent none. The cache is not touched, so the
        // last good config is still served when no refresh is forced.
        if (response == null || !response.success || limits == null) {
            throw IllegalStateException(response?.error ?: "No user config")
        }
        // The cache is written only after a successful reply. apply() stores it asynchronously
        // while the config is returned at once.
        return CachedUserConfig(response.tier, limits).also { prefs.edit().putString(KEY_USER_CONFIG, gson.toJson(it)).apply() }
    }
}
