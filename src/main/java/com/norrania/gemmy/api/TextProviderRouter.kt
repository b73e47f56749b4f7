/*
 * Forwards every chat call to one of three REST clients, picked by the provider name read from
 * remote config on each call. Gemini receives all the tool and detection flags; OpenRouter gets
 * the text, plus images in sendMessage. EachLabs answers a stream with one chunk and ignores
 * history calls. The router copies nothing between clients, so history set up earlier stays with
 * whichever client was active then.
 */
package com.norrania.gemmy.api

import android.content.Context
import android.graphics.Bitmap
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.api.eachlabs.EachlabsRestClient
import com.norrania.gemmy.api.gemini.GeminiRestClient
import com.norrania.gemmy.api.openrouter.OpenRouterRestClient
import com.norrania.gemmy.data.GroundingSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

/**
 * Sends chat requests to the text provider remote config names: "gemini_api" (the default, with
 * the tool flags and grounding), "openrouter" or "eachlabs" (text only; EachLabs keeps no history).
 */
class TextProviderRouter private constructor(private val context: Context) {

    /**
     * A getter, not a stored value: every access reloads the configs, so two reads can give
     * different providers.
     */
    private val provider: String
        get() = RemoteConfigLoader.loadConfigs(context)?.firstOrNull()?.textProvider() ?: "gemini_api"

    /**
     * Also getters, so each use fetches the client instance instead of keeping a reference.
     */
    private val gemini get() = GeminiRestClient.getInstance(context)
    private val openRouter get() = OpenRouterRestClient.getInstance(context)
    private val eachlabs get() = EachlabsRestClient.getInstance(context)

    /** Sources of the last grounded Gemini reply; other providers give none. */
    val lastGroundingSources: List<GroundingSource>?
        get() = if (provider == "gemini_api") gemini.lastGroundingSources else null

    /**
     * Renamed on the JVM because the property's getter already has the name
     * getLastGroundingSources there, and the two would clash.
     */
    @JvmName("lastGroundingSourcesOf")
    fun getLastGroundingSources(): List<GroundingSource>? = lastGroundingSources

    suspend fun sendMessage(
        text: String,
        images: List<Bitmap>? = null,
        useGrounding: Boolean = false,
        modelOverride: String? = null,
        isDocument: Boolean = false,
        isTable: Boolean = false,
        isPresentation: Boolean = false,
        isImage: Boolean = false,
        isMultiTurn: Boolean = false,
        isDirectDoc: Boolean = false,
        isDirectTable: Boolean = false,
        isDirectPres: Boolean = false
    ): Result<String> = when (provider) {
        "openrouter" -> openRouter.sendMessage(text, images)
        "eachlabs" -> eachlabs.sendMessage(text)
        else -> gemini.sendMessage(text, images, useGrounding, modelOverride, isDocument, isTable, isPresentation,
            isImage, isMultiTurn, isDirectDoc, isDirectTable, isDirectPres)
    }

    /**
     * For EachLabs the flow emits the whole reply once, and getOrThrow rethrows a failed call
     * inside the flow, so the collector sees an exception. For Gemini, null is passed as the
     * second argument.
     */
    fun streamMessage(
        userText: String,
        enableGrounding: Boolean = false,
        modelOverride: String? = null,
        enableDocument: Boolean = false,
        enableTable: Boolean = false,
        enablePresentation: Boolean = false,
        enableImageGeneration: Boolean = false,
        hasHistory: Boolean = false,
        autoDetectedDocument: Boolean = false,
        autoDetectedTable: Boolean = false,
        autoDetectedPresentation: Boolean = false
    ): Flow<String> = when (provider) {
        "openrouter" -> openRouter.streamMessage(userText)
        "eachlabs" -> flow { emit(eachlabs.sendMessage(userText).getOrThrow()) }
        else -> gemini.streamMessage(userText, null, enableGrounding, modelOverride, enableDocument, enableTable,
            enablePresentation, enableImageGeneration, hasHistory, autoDetectedDocument, autoDetectedTable,
            autoDetectedPresentation)
    }

    /**
     * With any provider but Gemini, the returned flow completes without emitting.
     */
    fun retryWithGrounding(modelOverride: String? = null): Flow<String> =
        if (provider == "gemini_api") gemini.retryWithGrounding(modelOverride) else emptyFlow()

    /**
     * Other providers get a failure naming the active one, e.g. "Grounding not available for
     * openrouter".
     */
    suspend fun retryWithGroundingSync(modelOverride: String? = null): Result<String> =
        if (provider == "gemini_api") gemini.retryWithGroundingSync(modelOverride)
        else Result.failure(Exception("Grounding not available for $provider"))

    fun initializeWithHistory(messages: List<Pair<String, Boolean>>) = when (provider) {
        "openrouter" -> openRouter.initializeWithHistory(messages)
        "eachlabs" -> Unit
        else -> gemini.initializeWithHistory(messages)
    }

    fun clearHistory() = when (provider) {
        "openrouter" -> openRouter.clearHistory()
        "eachlabs" -> Unit
        else -> gemini.clearHistory()
    }

    fun logCurrentConfiguration() = when (provider) {
        "openrouter" -> openRouter.logCurrentConfiguration()
        "eachlabs" -> eachlabs.logCurrentConfiguration()
        else -> gemini.logCurrentConfiguration()
    }

    companion object {
        @Volatile
        private var instance: TextProviderRouter? = null

        /**
         * The volatile read skips the lock once the instance exists. The second check inside the
         * lock stops two threads from each creating one.
         */
        fun getInstance(context: Context): TextProviderRouter =
            instance ?: synchronized(this) {
                instance ?: TextProviderRouter(context.applicationContext).also { instance = it }
            }
    }
}
