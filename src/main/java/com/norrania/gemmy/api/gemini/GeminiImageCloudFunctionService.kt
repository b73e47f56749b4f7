/*
 * Gemini image calls reuse the chat request and response types. Imagen calls take their own
 * request with the prompt wrapped in instances and answer with base64 predictions.
 */
package com.norrania.gemmy.api.gemini

import retrofit2.http.Body
import retrofit2.http.POST

/** Image routes of the cloud functions: Gemini generate/edit and Imagen predict. */
interface GeminiImageCloudFunctionService {
    @POST("gemini/image")
    suspend fun generateImage(@Body request: CloudFunctionRequest): GeminiResponse

    @POST("gemini/imagen")
    suspend fun generateImagenImage(@Body request: ImagenCloudFunctionRequest): ImagenResponse
}
