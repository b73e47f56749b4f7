/*
 * Writes at JPEG quality 100 and returns the absolute path, which callers keep to load the image
 * later.
 */
package app.latex

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * Stores a chat's generated image as a JPEG under files/chat_images, named by chat and message.
 */
class ImageSaver {
    fun saveImage(context: Context, bitmap: Bitmap, chatId: Long, id: Long): String {
        val dir = File(context.filesDir, "chat_images")
        dir.mkdirs()
        // The same chat and message ids always map to one path, so saving again overwrites the
        // earlier image.
        val file = File(dir, "chat_${chatId}_$id.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file.absolutePath
    }
}
