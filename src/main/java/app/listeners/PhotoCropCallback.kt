/*
 * Turns a photo that CameraX has saved into a cropped JPEG matching the on-screen overlay, then
 * hands it back to the camera fragment. After a save, the file is decoded, turned upright from its
 * EXIF orientation, mapped from preview coordinates to bitmap pixels, cropped, re-encoded and
 * recorded in preferences. The fragment's parent is notified and the capture is finished. Capture
 * errors are only logged.
 */
package app.listeners

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.norrania.gemmy.R
import com.norrania.gemmy.ui.textRecognition.CameraFragment
import com.norrania.gemmy.ui.textRecognition.OverlayView
import java.io.File
import java.io.FileOutputStream

class PhotoCropCallback(val outputFile: File, val fragment: CameraFragment) :
    ImageCapture.OnImageSavedCallback {
    override fun onError(exc: ImageCaptureException) {
        android.util.Log.e("CameraFragment", "Photo capture failed: ${exc.message}", exc)
    }

    override fun onImageSaved(results: ImageCapture.OutputFileResults) {
        Uri.fromFile(outputFile)
        val filePath = outputFile.absolutePath
        var bitmap = BitmapFactory.decodeFile(filePath)
        // A file that cannot be decoded becomes a 1x1 placeholder, so the crop below still runs
        // and yields a single-pixel image rather than failing on null.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        } else {
            val exif = androidx.exifinterface.media.ExifInterface(filePath)
            val orientation = exif.e(1, "Orientation")

            val matrix = android.graphics.Matrix()
            // Orientations other than 90, 180 and 270 leave the matrix as identity, so the bitmap
            // is copied unrotated.
            when (orientation) {
                androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(
                    90f
                )

                androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(
                    180f
                )

                androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(
                    270f
                )
            }

            // Rotating by 90 or 270 swaps dimensions (4000x3000 becomes 3000x4000), so the crop
            // scale must be computed after this step.
            bitmap = android.graphics.Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
        }


        // Crop bitmap to overlay rect coordinates
        val overlay = fragment.p0().findViewById<OverlayView>(R.id.overlayViewCam)
        val overlayRect = overlay.getOverlayRect()

        // Each axis has its own factor: a 3000-wide bitmap under a 1000-wide preview gives scaleX
        // 3, so an overlay left of 100 becomes 300.
        val scaleX = bitmap.width.toFloat() / fragment.previewView.width.toFloat()
        val scaleY = bitmap.height.toFloat() / fragment.previewView.height.toFloat()

        // The clamps keep the crop inside the bitmap: left and top land on a real pixel, and width
        // and height are at least 1 and never pass the right or bottom edge.
        val left = (overlayRect.left * scaleX).toInt().coerceIn(0, bitmap.width - 1)
        val top = (overlayRect.top * scaleY).toInt().coerceIn(0, bitmap.height - 1)
        val width = ((overlayRect.width() * scaleX).toInt()).coerceIn(1, bitmap.width - left)
        val height = ((overlayRect.height() * scaleY).toInt()).coerceIn(1, bitmap.height - top)

        bitmap = Bitmap.createBitmap(bitmap, left, top, width, height)


        val file = File(
            fragment.o0().externalMediaDirs.first(),
            "${System.currentTimeMillis()}_cropped.jpg"
        )
        val fileOutputStream = FileOutputStream(file)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
        fileOutputStream.flush()
        fileOutputStream.close()
        val croppedUri = Uri.fromFile(file)
        // The stored set holds only this image's URI string, replacing any set saved under the key
        // before.
        val updatedImages = arrayOf(croppedUri).map { croppedUri.toString() }.toSet()
        fragment.preferences?.edit()?.putStringSet("GalleryImgFromCamFragList", updatedImages)?.apply()

        val parent = fragment.y
        // Only a parent implementing PhotoResultListener gets the cropped URI; finishCapture runs
        // either way.
        if (parent is PhotoResultListener) {
            parent.onPhotoResult(croppedUri,fragment.captureSource)
        }
        fragment.finishCapture()
    }

}
