// Plain stand-in for Firebase AI Logic (ships only as an AAR, and needs Google's servers): models
// can be set up, but a generation request fails with FirebaseAIException, as it does offline.
package com.google.firebase.ai

import com.google.firebase.Firebase
import com.google.firebase.ai.type.GenerativeBackend
import com.google.firebase.ai.type.ImagenGenerationConfig
import com.google.firebase.ai.type.ImagenGenerationResponse
import com.google.firebase.ai.type.ImagenInlineImage
import com.google.firebase.ai.type.ImagenSafetySettings

fun Firebase.ai(backend: GenerativeBackend = GenerativeBackend.googleAI()): FirebaseAI = FirebaseAI(backend)

class FirebaseAI internal constructor(val backend: GenerativeBackend) {
    // The config and safety settings are dropped here, but Firebase sends them with each request.
    fun imagenModel(
        modelName: String,
        generationConfig: ImagenGenerationConfig? = null,
        safetySettings: ImagenSafetySettings? = null
    ): ImagenModel = ImagenModel(modelName)
}

class ImagenModel internal constructor(val modelName: String) {
    suspend fun generateImages(prompt: String): ImagenGenerationResponse<ImagenInlineImage> =
        throw FirebaseAIException("Firebase AI is not reachable from this device")
}

class FirebaseAIException(message: String) : RuntimeException(message)
