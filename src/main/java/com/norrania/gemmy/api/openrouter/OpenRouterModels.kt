/*
 * A whole reply gives choices with full messages, or an error object. A streamed reply gives
 * chunks whose deltas hold the next piece of text.
 */
package com.norrania.gemmy.api.openrouter

/**
 * Bodies of the OpenRouter cloud functions (OpenAI chat shape). [content] is a string or a list
 * of parts (`{"type":"text"|"image_url",...}`), in requests and replies alike.
 */
data class OpenRouterMessage(val role: String, val content: Any)

data class OpenRouterCloudFunctionRequest(
    val model: String,
    val messages: List<OpenRouterMessage>,
    val stream: Boolean
)

data class OpenRouterError(val message: String? = null, val code: Int? = null)

/**
 * When a reply is read, Gson turns content into a String for plain text or a list of maps for a
 * parts array.
 */
data class OpenRouterChoice(val index: Int? = null, val message: OpenRouterMessage? = null)

data class OpenRouterResponse(
    val id: String? = null,
    val error: OpenRouterError? = null,
    val choices: List<OpenRouterChoice>? = null
)

data class OpenRouterDelta(val content: String? = null)

data class OpenRouterStreamChoice(val index: Int? = null, val delta: OpenRouterDelta? = null)

data class OpenRouterStreamChunk(val choices: List<OpenRouterStreamChoice>? = null)
