/*
 * Sends the prompt and aspect ratio to the fragment's geminiImageRestClient for the given model.
 * It then shrinks the result to a JPEG within 2 MiB, saves it under chatId and returns the
 * generated bitmap, timestamp and saved path. Unlike the EachLabs and OpenRouter variants, the
 * caller supplies the model and aspect ratio, and the style text is not appended.
 */
package com.norrania.gemmy.ui.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.latex.ImageSaver
import java.io.ByteArrayOutputStream

internal suspend fun ImageChatFragment.generateImageWithRestApi(
    modelName: String,
    aspectRatio: String,
    prompt: String,
    appContext: Context
): Triple<Bitmap, Long, String> {
    // The banner only logs; the imagen check and extraPrompt appear here but do not change the
    // request.
    Log.d("ImageChatFragment", "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
    Log.d("ImageChatFragment", "\u2551 \ud83d\udce4 SENDING TO REST API")
    Log.d("ImageChatFragment", "║ Model: $modelName")
    Log.d("ImageChatFragment", "║ Is Imagen: ${modelName.contains("imagen")}")
    Log.d("ImageChatFragment", "║ Aspect Ratio: $aspectRatio")
    Log.d("ImageChatFragment", "║ Style: ${extraPrompt ?: "(none)"}")
    Log.d("ImageChatFragment", "║ Prompt: $prompt")
    Log.d("ImageChatFragment", "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

    // getOrThrow rethrows the client's failure, so nothing is compressed or saved on error.
    val generatedBitmap = geminiImageRestClient.generateImage(modelName, prompt, aspectRatio, null).getOrThrow()

    // Compress to JPEG < 2MB
    val stream = ByteArrayOutputStream()
    var quality = 100
    generatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
    var imageBytes = stream.toByteArray()

    // Reduce quality if > 2MB (2 * 1024 * 1024 bytes)
    while (imageBytes.size > 2 * 1024 * 1024 && quality > 10) {
        quality -= 10
        stream.reset()
        generatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        imageBytes = stream.toByteArray()
    }

    val compressedBitmap = BitmapFactory.decodeStream(java.io.ByteArrayInputStream(imageBytes))

    // The same timestamp goes to saveImage and into the result, tying the message to its file.
    val timestamp = System.currentTimeMillis()

    // Save using ImageSaver utility function
    val savedPath = ImageSaver().saveImage(
        appContext,
        compressedBitmap,
        chatId,
        timestamp
    )

    if (savedPath == null) {
        throw Exception("Failed to save image to local storage")
    }

    return Triple(generatedBitmap, timestamp, savedPath)
}
