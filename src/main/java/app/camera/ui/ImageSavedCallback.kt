/*
 * CameraX calls exactly one of these two methods for each capture. On success the saved Uri goes
 * to the fragment's onImageReady; on failure the error is logged and a short toast is shown.
 */
package app.camera.ui

import android.util.Log
import android.widget.Toast
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.norrania.gemmy.R
import com.norrania.gemmy.ui.camera.CustomCameraFragment

/**
 * Receives the shot saved into MediaStore and hands its Uri on through the camera fragment.
 */
class ImageSavedCallback(val fragment: CustomCameraFragment) : ImageCapture.OnImageSavedCallback {

    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        // When savedUri is null, the capture ends silently, with no callback to the fragment and
        // no toast.
        val savedUri = outputFileResults.savedUri ?: return
        fragment.onImageReady(savedUri)
    }

    override fun onError(exception: ImageCaptureException) {
        Log.e("CustomCameraFragment", "Photo capture failed: ${exception.message}", exception)
        // requireContext throws if the fragment has already detached when the error arrives.
        Toast.makeText(fragment.requireContext(), R.string.camera_capture_failed, Toast.LENGTH_SHORT).show()
    }
}
