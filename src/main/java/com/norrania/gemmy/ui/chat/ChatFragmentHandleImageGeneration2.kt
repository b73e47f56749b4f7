/*
 * Generates one image for a chat prompt and attaches it to a message, either through
 * ImageProviderRouter or through a Firebase Imagen model picked from remote config. The bitmap is
 * re-encoded as JPEG at falling quality until it fits in 2 MiB, then decoded and saved with
 * ImageSaver under the view model's chat id. The saved path then goes to
 * applyImageGenerationResult on the main thread. Any exception is logged, the credit is refunded,
 * and applyImageGenerationFallback shows text instead.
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
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.api.ImageProviderRouter
import com.norrania.gemmy.data.Messages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatFragment.handleImageGeneration2(
    useGemini: Boolean,
    imagePrompt: String,
    config: RemoteConfig?,
    displayText: String,
    messages: MutableList<Messages>,
    messageId: Long,
    recycler: RecyclerView
) {

        try {
            val appContext = requireContext().applicationContext
            val bitmap = if (useGemini) {
                val imageRouter = ImageProviderRouter.getInstance(appContext)
                // getOrThrow turns a failed Result into an exception, so router failures reach the
                // catch block just as Imagen failures do.
                imageRouter.generateImage(imagePrompt).getOrThrow()
            } else {
                // A null config or null field falls back to the fast Imagen model and the Gemini
                // API backend.
                val selectedImageModel = config?.imageModel ?: "imagen-4.0-fast-generate-001"
                val selectedBackend = config?.imageBackend ?: "gemini_api"
                Log.d("ChatFragment", "Using Firebase Imagen: model=$selectedImageModel")

                val firebaseAI =
                    if (selectedBackend == "vertexai_api") {
                        Firebase.ai(
                            backend = GenerativeBackend.vertexAI()
                        )
                    } else {
                        Firebase.ai(backend = GenerativeBackend.googleAI())
                    }

                val imagenModel = firebaseAI.imagenModel(
                    modelName = selectedImageModel,
                    generationConfig = ImagenGenerationConfig(
                        numberOfImages = 1,
                        imageFormat = ImagenImageFormat.jpeg(100)
                    ),
                    safetySettings = ImagenSafetySettings(
                        safetyFilterLevel = ImagenSafetyFilterLevel.BLOCK_LOW_AND_ABOVE,
                        personFilterLevel = ImagenPersonFilterLevel.ALLOW_ADULT,
                    )
                )

                val response = imagenModel.generateImages(imagePrompt)
                // Only one image is requested; an empty list makes first() throw into the catch
                // block.
                response.images.first().asBitmap()
            }

            // Compress the bitmap to JPEG and check file size (limit to 2 MB)
            val baos = java.io.ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            var imageBytes = baos.toByteArray()
            var quality = 100
            // Each pass lowers quality by 10 and re-encodes. For example, a 3 MB result at 100
            // tries 90, then 80, and so on, stopping at the first size within 2097152 bytes. After
            // quality 10 it stops even if the image is still larger, so there are at most nine
            // retries.
            while (imageBytes.size > 2097152 && quality > 10) {
                quality -= 10
                baos.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
                imageBytes = baos.toByteArray()
            }
            // The decoded bitmap carries the reduced JPEG quality, and that is what gets saved.
            val compressedBitmap = BitmapFactory.decodeStream(java.io.ByteArrayInputStream(imageBytes))

            val newId = java.util.Random().nextLong()
            val imagePath = ImageSaver().saveImage(
                requireContext(),
                compressedBitmap,
                viewModel.chatId,
                newId
            )
            withContext(Dispatchers.Main) {
                applyImageGenerationResult(
                    messages, imagePrompt, messageId,
                    imagePath, recycler
                )
            }
        } catch (e: Exception) {
            Log.e("ChatFragment", "Image generation failed", e)
            refundImageCredit()
            // Blank display text is replaced by the generic failure string.
            val fallbackText = if (displayText.isBlank()) {
                getString(R.string.image_generation_failed)
            } else {
                displayText
            }
            withContext(Dispatchers.Main) {
                applyImageGenerationFallback(
                    messages, messageId,
                    fallbackText, recycler
                )
            }
        }
}
