/*
 * Gson maps these classes by property name, and under its default settings null properties are
 * left out of requests, so optional fields given no value never reach the server. Requests nest
 * CloudFunctionRequest, GeminiRequest, GeminiContent and GeminiPart. Replies nest GeminiResponse,
 * candidates and content parts, with grounding data next to the content.
 */
package com.norrania.gemmy.api.gemini

/**
 * Request and response bodies of the Gemini cloud functions, as GeminiRestClient and
 * GeminiImageRestClient build and read them (Gson field names are the JSON names).
 */
data class InlineData(val mimeType: String? = null, val data: String? = null)

/**
 * A part holds text or inline data; inline data carries base64 bytes with their MIME type.
 */
data class GeminiPart(val text: String? = null, val inlineData: InlineData? = null)

data class GeminiContent(val role: String? = null, val parts: List<GeminiPart>? = null)

data class ImageConfig(val aspectRatio: String)

data class GenerationConfig(
    val maxOutputTokens: Int,
    val temperature: Float,
    val responseModalities: List<String>? = null,
    val imageConfig: ImageConfig? = null
)

/**
 * Has no properties, so Gson writes it as {}; GeminiTool(GoogleSearchTool()) becomes
 * {"googleSearch":{}}.
 */
class GoogleSearchTool

data class GeminiTool(val googleSearch: GoogleSearchTool? = null)

data class GeminiRequest(
    val contents: List<GeminiContent>,
    val generationConfig: GenerationConfig? = null,
    val systemInstruction: GeminiContent? = null,
    val tools: List<GeminiTool>? = null
)

/** Text calls send [geminiRequest] and [isStreaming]; image calls send [request] and [isImagen]. */
data class CloudFunctionRequest(
    val model: String,
    val geminiRequest: GeminiRequest? = null,
    val isStreaming: Boolean = false,
    val request: GeminiRequest? = null,
    val isImagen: Boolean? = null
)

data class WebSource(val uri: String? = null, val title: String? = null)

data class GroundingChunk(val web: WebSource? = null)

/**
 * A grounded reply lists its search queries and, for each chunk, the web page's uri and title.
 */
data class GroundingMetadata(
    val webSearchQueries: List<String>? = null,
    val groundingChunks: List<GroundingChunk>? = null
)

data class GeminiCandidate(
    val content: GeminiContent? = null,
    val groundingMetadata: GroundingMetadata? = null
)

data class GeminiResponse(val candidates: List<GeminiCandidate>? = null)

/** Each server-sent event of a streamed reply carries the same shape as a whole reply. */
typealias GeminiStreamResponse = GeminiResponse

data class ImagenInstance(val prompt: String)

data class ImagenParameters(val sampleCount: Int, val aspectRatio: String, val personGeneration: String)

data class ImagenRequest(val instances: List<ImagenInstance>, val parameters: ImagenParameters)

/**
 * Unlike CloudFunctionRequest, this puts the ImagenRequest under "prompt".
 */
data class ImagenCloudFunctionRequest(val model: String, val prompt: ImagenRequest, val isImagen: Boolean)

data class ImagenPrediction(val bytesBase64Encoded: String? = null, val mimeType: String? = null)

data class ImagenResponse(val predictions: List<ImagenPrediction>? = null)
