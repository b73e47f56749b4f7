/*
 * Decodes a bitmap from a content URI or a plain file path and rotates it by getExifRotation's
 * angle. Any exception, missing stream or undecodable data yields null instead of a bitmap.
 */
package com.norrania.gemmy.ui.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import java.io.File

internal suspend fun ImageChatFragment.loadBitmapFromUri(uri: Uri, context: Context): Bitmap? {
    return try {
        val bitmap = if (uri.scheme == "content") {
            context.contentResolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input)
            }
        } else {
            // Assume it's a file path
            val path = uri.path ?: return null
            java.io.FileInputStream(File(path)).use { input ->
                BitmapFactory.decodeStream(input)
            }
        }

        if (bitmap != null) {
            val rotation = getExifRotation(context, uri)
            // A 90-degree rotation of a 4000x3000 bitmap yields a new 3000x4000 one; zero keeps
            // the decoded bitmap.
            if (rotation != 0) {
                val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            } else {
                bitmap
            }
        } else {
            null
        }
    } catch (e: Exception) {
        Log.e("ImageChatFragment", "Error loading bitmap from URI: $uri", e)
        null
    }
}
