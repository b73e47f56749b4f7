/*
 * Chat completion comes either whole, parsed into OpenRouterResponse, or streamed as a raw body.
 * @Streaming leaves that body unbuffered for the caller to read line by line and close.
 */
package com.norrania.gemmy.api.openrouter

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Streaming

/** OpenRouter routes of the cloud functions; the stream answers with server-sent events. */
interface OpenRouterCloudFunctionService {
    @POST("openrouter/chat")
    suspend fun chatCompletion(@Body request: OpenRouterCloudFunctionRequest): OpenRouterResponse

    @Streaming
    @POST("openrouter/stream")
    suspend fun chatCompletionStream(@Body request: OpenRouterCloudFunctionRequest): ResponseBody
}
