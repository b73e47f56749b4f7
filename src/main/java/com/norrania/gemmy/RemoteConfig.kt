/*
 * Describes one remote configuration entry. Gson fills each property by its field name or its
 * @SerializedName key, and every property is nullable so a missing key stays null. Private fields
 * whose JSON keys differ from their Kotlin names are read through accessor methods. The two
 * Boolean accessors turn null into false, while the others pass null through. The companion fills
 * the app name into user-facing text.
 */
package com.norrania.gemmy

import android.content.Context
import com.google.gson.annotations.SerializedName

/**
 * One entry of the remote configuration list (loaded with Gson from Firebase or from the cache
 * that [RemoteConfigLoader.saveConfigs] writes). Every value may be absent; callers give the
 * fallbacks.
 */
data class RemoteConfig(
    /** Text model of the chat providers. */
    val modelName: String? = null,
    val maxOutputTokens: Int? = null,
    val temperature: Float? = null,
    val allowGrounding: Boolean? = null,
    val systemInstruction: String? = null,
    /** Image model of the image providers. */
    val imageModel: String? = null,
    /** "gemini_api", "openrouter" or "eachlabs". */
    val imageProvider: String? = null,
    /** Backend of the on-device Imagen path: "gemini_api" or "vertexai_api". */
    val imageBackend: String? = null,
    /** Chat images go through the app's own image API rather than on-device Imagen. */
    @SerializedName("geminiApiEnabled") private val geminiApiEnabled: Boolean? = null,
    val blockedKeywords: List<String>? = null,
    val mediation: String? = null,
    /** Paywall id ("p1".."p5") to weight. */
    val paywallWeights: Map<String, Int>? = null,
    /** Paywall id to variable ("a".."e") to variant weights. */
    val variableWeights: Map<String, Map<String, Map<String, Int>>>? = null,
    /** Variant to plan type to price score. */
    val priceScores: Map<String, Map<String, Int>>? = null,
    val maxPriceScores: Map<String, Map<String, Int>>? = null,
    val excludedLanguages: List<String>? = null,
    val imageSafetyBlockLevel: String? = null,
    @SerializedName("textProvider") private val textProviderName: String? = null,
    @SerializedName("generationModels") private val generationModelList: List<Map<String, Any?>>? = null,
    @SerializedName("editingModels") private val editingModelList: List<Map<String, Any?>>? = null,
    @SerializedName("useGeminiForImages") private val geminiForImages: Boolean? = null,
    @SerializedName("name") private val flashName: String? = null,
    @SerializedName("modelId") private val flashModelId: String? = null,
    @SerializedName("proName") private val proFlashName: String? = null,
    @SerializedName("proModelId") private val proFlashModelId: String? = null,
    @SerializedName("maxMessageGrant") private val maxMessages: Int? = null,
    @SerializedName("proMessageGrant") private val proMessages: Int? = null,
    @SerializedName("freeMessageGrant") private val freeMessages: Int? = null,
    @SerializedName("maxImageGrant") private val maxImages: Int? = null,
    @SerializedName("proImageGrant") private val proImages: Int? = null,
    @SerializedName("freeImageGrant") private val freeImages: Int? = null
) {
    /** "gemini_api", "openrouter" or "eachlabs" for chat replies. */
    fun textProvider(): String? = textProviderName
    // An absent key reads as false, the same as an explicit false.
    fun isGeminiApiEnabled(): Boolean = geminiApiEnabled ?: false
    // Each model is an untyped map exactly as Gson parsed it, so any number inside it arrives as a
    // Double.
    fun generationModels(): List<Map<String, Any?>>? = generationModelList
    fun editingModels(): List<Map<String, Any?>>? = editingModelList
    // As with isGeminiApiEnabled, a missing value becomes false.
    fun useGeminiForImages(): Boolean = geminiForImages ?: false
    fun name(): String? = flashName
    fun modelId(): String? = flashModelId
    fun proName(): String? = proFlashName
    fun proModelId(): String? = proFlashModelId
    // The grant counts stay nullable so callers can tell an absent key apart from a configured
    // zero.
    fun maxMessageGrant(): Int? = maxMessages
    fun proMessageGrant(): Int? = proMessages
    fun freeMessageGrant(): Int? = freeMessages
    fun maxImageGrant(): Int? = maxImages
    fun proImageGrant(): Int? = proImages
    fun freeImageGrant(): Int? = freeImages

    companion object {
        /** Puts the app's name where a text holds the placeholder "{app_name}". */
        @JvmStatic
        fun formatAppName(text: CharSequence?, context: Context?): CharSequence {
            val source = text?.toString() ?: return ""
            if (context == null) return source
            return source.replace("{app_name}", context.getString(R.string.app_name))
        }
    }
}
