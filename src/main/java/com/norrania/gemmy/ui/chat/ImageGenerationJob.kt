/*
 * Generates one image from a prompt, shrinks it as a JPEG to fit a size limit, saves it for the
 * current chat and hands the saved path to the UI. run drives the flow: generateBitmap picks
 * either the router provider or a Firebase Imagen model, based on useGemini and the remote config.
 * run then compresses, decodes and saves the result, and switches to the main dispatcher to update
 * the message. Any exception along this path lands in one catch block, which logs it, asks the
 * fragment to refund the image credit and shows an error on the main thread.
 */
package com.norrania.gemmy.ui.chat

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import app.latex.ImageSaver
import com.google.firebase.ai.type.GenerativeBackend
import com.google.firebase.ai.type.ImagenGenerationConfig
import com.google.firebase.ai.type.ImagenImageFormat
import com.google.firebase.ai.type.ImagenPersonFilterLevel
import com.google.firebase.ai.type.ImagenSafetyFilterLevel
import com.google.firebase.ai.type.ImagenSafetySettings
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.api.ImageProviderRouter
import com.norrania.gemmy.data.Messages
import firebase.FirebaseAppProvider
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Random

internal class ImageGenerationJob(
    private val fragment: SavedChatFragment,
    private val useGemini: Boolean,
    private val imagePrompt: String,
    private val config: RemoteConfig?,
    private val displayText: String,
    private val messages: MutableList<Messages>,
    private val recycler: RecyclerView,
) {
    suspend fun run() {
        try {
            val bitmap = generateBitmap()

            val baos = ByteArrayOutputStream()
            var quality = 100
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
            var imageBytes = baos.toByteArray()

            // Lower the JPEG quality step by step until the image fits in 2 MB
            while (imageBytes.size > 2 * 1024 * 1024 && quality > 10) {
                // Each pass lowers quality by 10 and recompresses into the reset buffer, so
                // quality steps 100, 90, … down to 10, at most nine retries; if the image is still
                // above 2 MB at quality 10, those bytes are kept anyway.
                quality -= 10
                baos.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
                imageBytes = baos.toByteArray()
            }

            val inputStream = ByteArrayInputStream(imageBytes)
            // Decoding the compressed bytes yields a bitmap with the chosen JPEG quality applied,
            // and that bitmap, not the original, is the one saved.
            val bitmap1 = BitmapFactory.decodeStream(inputStream)
            val rand = Random().nextLong()
            // Saving runs on the caller's dispatcher; only the UI callbacks below switch to Main.
            val imageFilePath = ImageSaver().saveImage(
                fragment.requireContext(),
                bitmap1,
                fragment.chat.id,
                rand,
            )
            withContext(kotlinx.coroutines.Dispatchers.Main) {
                applyGeneratedImage(
                    fragment = fragment,
                    prompt = displayText,
                    savedImagePath = imageFilePath,
                    messages = messages,
                    recycler = recycler,
                )
            }
        } catch (e: Exception) {
            Log.e("SavedChatFragment", "Image generation failed", e)
            // The refund runs on every failure, including a failed save, before the error is
            // shown.
            fragment.syncImageCreditRefund()
            withContext(kotlinx.coroutines.Dispatchers.Main) {
                showImageGenerationError(
                    fragment = fragment,
                    error = e,
                    messages = messages,
                    recycler = recycler,
                )
            }
        }
    }

    private suspend fun generateBitmap(): Bitmap {
        val context = fragment.requireContext().applicationContext
        if (useGemini) {
            // getOrThrow turns a failed provider Result into an exception that run catches.
            return ImageProviderRouter.getInstance(context)
                .generateImage(imagePrompt)
                .getOrThrow()
        }

        // When config is missing, these defaults apply.
        val imageModelName = config?.imageModelName() ?: "imagen-4.0-fast-generate-001"
        val imageBackendType = config?.imageBackendType() ?: "gemini_api"
        val imagenGenerationConfig =
            ImagenGenerationConfig(
                negativePrompt = null,
                numberOfImages = 1,
                aspectRatio = null,
                imageFormat = ImagenImageFormat.jpeg(100),
            )
        val imagenSafetySettings =
            ImagenSafetySettings(
                ImagenSafetyFilterLevel.BLOCK_LOW_AND_ABOVE,
                ImagenPersonFilterLevel.ALLOW_ADULT,
            )

        val imageModel =
            if (imageBackendType == "vertexai_api") {
                val backend = GenerativeBackend.vertexAI()
                com.google.firebase.ai.c_2.a(
                    com.google.firebase.ai.a_2.a(FirebaseAppProvider.getDefaultApp(), backend),
                    imageModelName,
                    imagenGenerationConfig,
                    imagenSafetySettings,
                )
            } else {
                val backend = GenerativeBackend.googleAI()
                com.google.firebase.ai.c_2.a(
                    com.google.firebase.ai.a_2.a(FirebaseAppProvider.getDefaultApp(), backend),
                    imageModelName,
                    imagenGenerationConfig,
                    imagenSafetySettings,
                )
            }
        val imagenResponse = imageModel.b(imagePrompt)
        // Only the first image is used; an empty list makes first() throw, which run handles like
        // any other failure.
        return imagenResponse.images.first().asBitmap()
    }
}
