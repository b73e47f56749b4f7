/*
 * Receives all picked photos in one call, as a single Uri list.
 */
package app.media

import android.net.Uri

/**
 * A screen that takes the photos picked in a media picker.
 */
interface MediaSelectionListener {
    fun onPhotosSelected(uris: List<Uri>)
}
