/*
 * prompt is nullable, so a photo can arrive with no prompt text.
 */
package app.listeners

import android.net.Uri

/**
 * A screen that takes a photo from the camera, with the prompt it was taken for (if any).
 */
interface PhotoResultListener {
    fun onPhotoResult(uri: Uri, prompt: String?)
}
