/*
 * Asks the EachLabs client for an image, re-encodes it as JPEG, saves that under the fragment's
 * chatId and returns the original bitmap, the save timestamp and the path. Failures in generation
 * or saving surface as exceptions.
 */
package com.norrania.gemmy.ui.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.latex.ImageSaver
import com.norrania.gemmy.api.eachlabs.EachlabsRestClient
import java.io.ByteArrayOutputStream

internal suspend fun ImageChatFragment.generateImageWithEachlabs(
    prompt: String,
    appContext: Context
): Triple<Bitmap, Long, String> {
    Log.d("ImageChatFragment", "Generating image with EachLabs API")

    val aspectRatio = aspectRatioAdapter.items[aspectRatioAdapter.selectedPosition].label
    val restClient = EachlabsRestClient.getInstance(appContext)

    // A non-empty style is added after a comma: "a cat" plus "watercolor" gives "a cat,
    // watercolor".
    val finalPrompt = if (extraPrompt != null && extraPrompt!!.isNotEmpty()) {
        "$prompt, $extraPrompt"
    } else {
        prompt
    }

    val generatedBitmap = restClient.generateImage(finalPrompt, aspectRatio).getOrThrow()

    // Compress to JPEG < 2MB
    val stream = ByteArrayOutputStream()
    var quality = 100
    generatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
    var imageBytes = stream.toByteArray()
    // Quality falls by 10 per pass until the JPEG fits in 2 MiB or quality reaches 10; at quality
    // 10 the loop ends whatever the size.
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

    // A null path from ImageSaver becomes an exception, so callers never get a Triple without a
    // file.
    if (savedPath == null) {
        throw Exception("Failed to save image to local storage")
    }

    return Triple(generatedBitmap, timestamp, savedPath)
}
