/*
 * Generates an image through the OpenRouter client, mapping the fragment's chosen aspect ratio to
 * a pixel size. It then saves a re-encoded JPEG under chatId and returns the bitmap, timestamp and
 * path. The steps after the request match the EachLabs variant.
 */
package com.norrania.gemmy.ui.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.latex.ImageSaver
import com.norrania.gemmy.api.openrouter.OpenRouterRestClient
import java.io.ByteArrayOutputStream

internal suspend fun ImageChatFragment.generateImageWithOpenRouter(
    prompt: String,
    appContext: Context
): Triple<Bitmap, Long, String> {
    Log.d("ImageChatFragment", "Generating image with OpenRouter Cloud Function")

    val aspectRatio = aspectRatioAdapter.items[aspectRatioAdapter.selectedPosition].label
    val restClient = OpenRouterRestClient.getInstance(appContext)

    val finalPrompt = if (!extraPrompt.isNullOrEmpty()) {
        "$prompt, $extraPrompt"
    } else {
        prompt
    }

    // Only the exact labels "16:9" and "9:16" get wide or tall sizes; any other label, such as
    // "4:3", falls back to 1024x1024.
    val size = when (aspectRatio) {
        "16:9" -> "1792x1024"
        "9:16" -> "1024x1792"
        else -> "1024x1024"
    }

    val generatedBitmap = restClient.generateImage(finalPrompt, size).getOrThrow()

    // Compress to JPEG < 2MB
    val stream = ByteArrayOutputStream()
    var quality = 100
    generatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
    var imageBytes = stream.toByteArray()
    // Starting at 100, up to nine passes lower quality to 10 while the bytes exceed 2,097,152.
    while (imageBytes.size > 2 * 1024 * 1024 && quality > 10) {
        quality -= 10
        stream.reset()
        generatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        imageBytes = stream.toByteArray()
    }
    val compressedBitmap = BitmapFactory.decodeStream(java.io.ByteArrayInputStream(imageBytes))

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

    // The caller gets the bitmap as generated, not the decoded JPEG that was saved; timestamp is
    // the value passed to saveImage.
    return Triple(generatedBitmap, timestamp, savedPath)
}
