/*
 * Generates one image for a prompt, either through ImageProviderRouter or through a Firebase
 * Imagen model whose name and backend come from the remote config. It then recompresses the image
 * as JPEG, saves it for the current chat and shows it. Any exception is logged, the image credit
 * is refunded and a failure is shown instead. Both show calls run under Dispatchers.Main.
 */
package com.norrania.gemmy.ui.chat

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import app.latex.ImageSaver
import com.google.firebase.Firebase
import com.google.firebase.ai.ai
import com.google.firebase.ai.type.GenerativeBackend
import com.google.firebase.ai.type.ImagenGenerationConfig
import com.google.firebase.ai.type.ImagenImageFormat
import com.google.firebase.ai.type.ImagenPersonFilterLevel
import com.google.firebase.ai.type.ImagenSafetyFilterLevel
import com.google.firebase.ai.type.ImagenSafetySettings
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.api.ImageProviderRouter
import com.norrania.gemmy.data.Messages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Random

internal suspend fun ChatFragment.generateImageDirectly(
    useGemini: Boolean,
    imagePrompt: String,
    config: RemoteConfig?,
    displayText: String,
    messages: MutableList<Messages>,
    recycler: RecyclerView
) {
    try {
        val context = requireContext().applicationContext

        val bitmap = if (useGemini) {
            // getOrThrow turns a failed Result into an exception, which sends it to the catch
            // block.
            ImageProviderRouter.getInstance(context).generateImage(imagePrompt).getOrThrow()
        } else {
            // With no config, the model and backend use these defaults, and any backend string
            // other than vertexai_api selects the Google AI backend.
            val modelName = config?.imageModel ?: "imagen-4.0-fast-generate-001"
            val backendStr = config?.imageBackend ?: "gemini_api"
            val firebaseBackend = if (backendStr == "vertexai_api") {
                GenerativeBackend.vertexAI()
            } else {
                GenerativeBackend.googleAI()
            }
            // first() throws if the response holds no images, which also ends in the catch block.
            Firebase.ai(backend = firebaseBackend).imagenModel(
                modelName = modelName,
                generationConfig = ImagenGenerationConfig(
                    numberOfImages = 1,
                    imageFormat = ImagenImageFormat.jpeg(compressionQuality = 100)
                ),
                safetySettings = ImagenSafetySettings(
                    safetyFilterLevel = ImagenSafetyFilterLevel.BLOCK_LOW_AND_ABOVE,
                    personFilterLevel = ImagenPersonFilterLevel.ALLOW_ADULT
                )
            ).generateImages(imagePrompt).images.first().asBitmap()
        }

        // Lower the JPEG quality step by step until the image fits in 2 MB
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        var quality = 100
        var imageBytes = baos.toByteArray()
        // Quality falls by 10 per pass and stops once the bytes fit in 2 MB or quality reaches 10.
        // For example, going from 100 down to 10 allows at most nine recompressions, and the last
        // result is kept even if it is still too large.
        while (imageBytes.size > 2 * 1024 * 1024 && quality > 10) {
            quality -= 10
            baos.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
            imageBytes = baos.toByteArray()
        }
        // The bitmap is decoded back from the final bytes, so the saved image carries the reduced
        // quality.
        val compressedBitmap = BitmapFactory.decodeStream(ByteArrayInputStream(imageBytes))
        
        val savedPath = ImageSaver().saveImage(requireContext(), compressedBitmap, viewModel.chatId, Random().nextLong())

        withContext(Dispatchers.Main) {
            showGeneratedImage(displayText, savedPath, messages, recycler)
        }

    } catch (e: Exception) {
        Log.e("ChatFragment", "Image generation failed", e)
        refundImageCredit()
        withContext(Dispatchers.Main) {
            showImageFailure(e, messages, recycler)
        }
    }
}
