/*
 * Sends a tap on an upload box to either the camera or the gallery of the owning bottom sheet. It
 * first records the tapped box and its image view on the fragment, so the fragment's result
 * handling knows where the chosen picture belongs. Mode 2 takes the camera path and any other mode
 * opens the gallery.
 */
package com.norrania.gemmy.ui.image

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat

class UploadBoxClickListener(
    private val fragment: ShortcutDetailBottomSheetFragment,
    private val view: View,
    private val imageView: ImageView,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(clickedView: View) {
        when (mode) {
            2 -> {
                fragment.selectedView = view
                fragment.selectedImageView = imageView
                // The camera opens straight away only when CAMERA is already granted; otherwise
                // the permission launcher runs and the camera is not opened here.
                if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    fragment.openCamera()
                } else {
                    fragment.requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                }
            }
            else -> {
                fragment.selectedView = view
                fragment.selectedImageView = imageView
                fragment.galleryLauncher.launch("image/*")
            }
        }
    }
}
