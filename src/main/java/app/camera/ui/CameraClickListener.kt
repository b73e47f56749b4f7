/*
 * One click listener serves the camera screen buttons of CustomCameraFragment, and action chooses
 * the effect. 1 switches between the front and back camera and restarts it, 0 saves a JPEG to
 * MediaStore, 2 toggles the torch and its icon, 3 opens the image picker, and any other value
 * closes the fragment. All state it changes, such as the selector and the flash flag, lives on the
 * fragment.
 */
package app.camera.ui

import android.content.ContentValues
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.ImageButton
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import com.norrania.gemmy.R
import com.norrania.gemmy.ui.camera.CustomCameraFragment

class CameraClickListener(
    val fragment: CustomCameraFragment,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            1 -> {
                // Kamera yön değiştir
                fragment.cameraSelector = if (fragment.cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA)
                    CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
                // The restart waits for the camera provider future and runs on the main executor,
                // so startCamera binds with the selector just set.
                ProcessCameraProvider.getInstance(fragment.requireContext()).addListener({
                    fragment.startCamera()
                }, fragment.requireContext().mainExecutor)
            }
            0 -> {
                // Fotoğraf çek
                val imageCapture = fragment.imageCapture ?: return
                // The name uses the current millis, so 1234 gives gemmy-image-1234.jpg.
                val name = "gemmy-image-${System.currentTimeMillis()}.jpg"
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    // RELATIVE_PATH is only set from API 29 upward; on older versions the file
                    // goes to the default images location.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Gemmy")
                    }
                }
                val outputOptions = ImageCapture.OutputFileOptions.Builder(
                    fragment.requireContext().contentResolver,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                ).build()

                // ImageSavedCallback receives the success or error on the main thread.
                imageCapture.takePicture(outputOptions, fragment.requireContext().mainExecutor, ImageSavedCallback(fragment))
            }
            2 -> {
                // The cast assumes the clicked view is an ImageButton; any other view throws
                // ClassCastException.
                val button = view as ImageButton
                val cameraInfo = fragment.camera?.cameraInfo ?: return
                // Without a flash unit, neither the flag nor the icon changes.
                if (cameraInfo.hasFlashUnit()) {
                    // The flag is flipped first so that both the torch and the icon follow the new
                    // value.
                    fragment.isFlashOn = !fragment.isFlashOn
                    fragment.camera?.cameraControl?.enableTorch(fragment.isFlashOn)
                    button.setImageResource(
                        if (fragment.isFlashOn) R.drawable.outline_backlight_high_24
                        else R.drawable.outline_backlight_high_off_24
                    )
                }
            }
            3 -> {
                // Galeriden seç
                fragment.getContent.launch("image/*")
            }
            else -> {
                // Kapat
                fragment.close()
            }
        }
    }
}
