package com.norrania.gemmy.ui.image

import android.util.Log
import app.latex.ImageSaver

/**
 * Loads [uri] into a Bitmap and saves it via [ImageSaver].
 * Returns the saved path, or null if loading or saving failed.
 */
internal suspend fun ImageChatFragment.copyRefImageToLocalStorage(
    context: android.content.Context,
    uri: android.net.Uri,
    chatId: Long
): String? {
    return try {
        // A URI that cannot be decoded yields null without logging, unlike a thrown failure.
        val bitmap = loadBitmapFromUri(uri, context) ?: return null

        // A random long stands in for a message id as the file-name key, so repeated copies into
        // the same chat get distinct names.
        val ts = java.util.Random().nextLong()
        ImageSaver().saveImage(context, bitmap, chatId, ts)
    } catch (e: Exception) {
        Log.e("ImageChatFragment", "Failed to copy reference image to local storage: $uri", e)
        null
    }
}
