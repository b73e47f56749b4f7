/*
 * Lets a media picker report a picked image URI or ask for camera permission.
 */
package com.norrania.gemmy.adapter

import android.net.Uri

/** A screen with a media picker: an image was picked, or the camera needs its permission. */
interface MediaPickerListener {
    fun onImageSelected(uri: Uri)
    fun requestCameraPermission()
}
