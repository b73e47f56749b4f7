/*
 * Makes an image from a prompt, shrinks it to about 2 MB of JPEG, saves it with ImageSaver and
 * updates the pending chat message on the main thread. Any exception along this path refunds the
 * image credit and puts a fallback text into the same message instead.
 */
package com.norrania.gemmy.ui.chat

import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import app.latex.ImageSaver
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.api.ImageProviderRouter
import com.norrania.gemmy.data.Messages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.firebase.Firebase
import com.google.firebase.ai.ai

internal suspend fun SavedChatFragment.generateAndSaveImage(
    useGemini: Boolean,
    prompt: String,
    config: RemoteConfig?,
    responseText: String?,
    loadedMessages: MutableList<Messages>,
    messageId: Long,
    recyclerView: RecyclerView,
) {
    try {
        val generatedBitmap =
            if (useGemini) {
                val provider = ImageProviderRouter.getInstance(requireContext().applicationContext)
                // getOrThrow turns a failed Result into an exception, which the catch block
                // handles.
                provider.generateImage(prompt).getOrThrow()
            } else {
                // Without a config, the model and backend fall back to these defaults.
                val imageModelName = config?.imageModel ?: "imagen-4.0-fast-generate-001"
                val backend = config?.imageBackend ?: "gemini_api"
                val generativeBackend =
                    if (backend == "vertexai_api") com.google.firebase.ai.type.GenerativeBackend.vertexAI() else com.google.firebase.ai.type.GenerativeBackend.googleAI()
                val imagenModel =
                    Firebase.ai(
                        generativeBackend,
                    ).imagenModel(
                        imageModelName,
                        com.google.firebase.ai.type.ImagenGenerationConfig(
                            numberOfImages = 1,
                            imageFormat = com.google.firebase.ai.type.ImagenImageFormat.jpeg(compressionQuality = 100),
                        ),
                        com.google.firebase.ai.type.ImagenSafetySettings(
                            safetyFilterLevel = com.google.firebase.ai.type.ImagenSafetyFilterLevel.BLOCK_LOW_AND_ABOVE,
                            personFilterLevel = com.google.firebase.ai.type.ImagenPersonFilterLevel.ALLOW_ADULT,
                        ),
                    )
                val response = imagenModel.generateImages(prompt)
                response.images
                    .first()
                    .asBitmap()
            }

        val baos = java.io.ByteArrayOutputStream()
        generatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        var imageBytes = baos.toByteArray()

        // Lower the JPEG quality step by step until the image fits into 2 MB
        var quality = 100
        // Quality drops in steps of 10 down to 10 at most, so there are at most nine re-encodes.
        // For example, 3 MB at 100 and 1.8 MB at 90 stops after one pass. If the image is still
        // over 2 MB at 10, it is kept as it is.
        while (imageBytes.size > 2 * 1024 * 1024 && quality > 10) {
            quality -= 10
            baos.reset()
            generatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
            imageBytes = baos.toByteArray()
        }
        // The reduced bytes are decoded again, so the saved bitmap has the lowered quality and not
        // the original.
        val decodedBitmap = android.graphics.BitmapFactory.decodeStream(java.io.ByteArrayInputStream(imageBytes))

        // This fresh id goes only to saveImage; the message being updated keeps messageId.
        val messageIdForImage =
            java.util
                .Random()
                .nextLong()

        val saver = ImageSaver()
        val imageUri =
            saver.saveImage(
                requireContext(),
                decodedBitmap,
                chat.id,
                messageIdForImage,
            )

        // List and adapter changes run on Main.
        withContext(Dispatchers.Main) {
            updateSavedImageMessage(
                loadedMessages,
                prompt,
                messageId,
                this@generateAndSaveImage,
                imageUri,
                recyclerView,
            )
        }
    } catch (e: Exception) {
        android.util.Log.e("SavedChatFragment", "Image generation failed", e)
        // The refund runs for every failure here, including errors in compression or saving.
        syncImageCreditRefund()
        var failMsg =
            if (responseText.isNullOrBlank()) {
                getString(R.string.image_generation_failed)
            } else {
                responseText
            }

        withContext(Dispatchers.Main) {
            updateFallbackMessage(
                loadedMessages,
                messageId,
                this@generateAndSaveImage,
                failMsg,
                recyclerView,
            )
        }
    }
}
