/*
 * Both routes take a CloudFunctionRequest. Generate returns a parsed GeminiResponse. Stream
 * returns the raw body, which @Streaming leaves unbuffered so the caller reads events as they
 * arrive and must close it.
 */
package com.norrania.gemmy.api.gemini

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Streaming

/** Text routes of the cloud functions; the stream answers with server-sent events. */
interface GeminiCloudFunctionService {
    @POST("gemini/generate")
    suspend fun generateContent(@Body request: CloudFunctionRequest): GeminiResponse

    @Streaming
    @POST("gemini/stream")
    suspend fun streamGenerateContent(@Body request: CloudFunctionRequest): ResponseBody
}
