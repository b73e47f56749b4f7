// Plain stand-in for Firebase AI Logic's request and response types (see FirebaseAI.kt).
package com.google.firebase.ai.type

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class GenerativeBackend private constructor(val name: String) {
    companion object {
        fun googleAI() = GenerativeBackend("googleAI")
        fun vertexAI(location: String = "us-central1") = GenerativeBackend("vertexAI/$location")
    }
}

class ImagenImageFormat private constructor(val mimeType: String, val compressionQuality: Int?) {
    companion object {
        fun jpeg(compressionQuality: Int? = null) = ImagenImageFormat("image/jpeg", compressionQuality)
        fun png() = ImagenImageFormat("image/png", null)
    }
}

/**
 * Lacks the library's negative prompt, aspect ratio and watermark options.
 */
class ImagenGenerationConfig(val numberOfImages: Int? = 1, val imageFormat: ImagenImageFormat? = null)

/**
 * Fewer levels than the library: BLOCK_ONLY_HIGH and BLOCK_NONE are absent here, as is ALLOW_ALL
 * for person filtering.
 */
class ImagenSafetyFilterLevel private constructor(val name: String) {
    companion object {
        val BLOCK_LOW_AND_ABOVE = ImagenSafetyFilterLevel("BLOCK_LOW_AND_ABOVE")
        val BLOCK_MEDIUM_AND_ABOVE = ImagenSafetyFilterLevel("BLOCK_MEDIUM_AND_ABOVE")
    }
}

class ImagenPersonFilterLevel private constructor(val name: String) {
    companion object {
        val ALLOW_ADULT = ImagenPersonFilterLevel("ALLOW_ADULT")
        val BLOCK_ALL = ImagenPersonFilterLevel("BLOCK_ALL")
    }
}

class ImagenSafetySettings(val safetyFilterLevel: ImagenSafetyFilterLevel, val personFilterLevel: ImagenPersonFilterLevel)

class ImagenGenerationResponse<T>(val images: List<T>, val filteredReason: String?)

class ImagenInlineImage(val data: ByteArray, val mimeType: String) {
    fun asBitmap(): Bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
}
