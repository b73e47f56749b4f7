package camera

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageButton
import androidx.camera.core.CameraSelector
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.listeners.PhotoResultListener
import com.norrania.gemmy.R
import com.norrania.gemmy.ui.camera.CustomCameraFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomCameraTest {

    class Opener : Fragment(), PhotoResultListener {
        val photos = mutableListOf<Uri>()
        override fun onPhotoResult(uri: Uri, prompt: String?) {
            photos.add(uri)
        }
    }

    private lateinit var activity: FragmentActivity
    private lateinit var opener: Opener
    private lateinit var camera: CustomCameraFragment

    @Before
    fun openCamera() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        opener = Opener()
        activity.supportFragmentManager.beginTransaction().add(opener, "opener").commitNow()
        CustomCameraFragment().show(opener.parentFragmentManager, "CustomCameraFragment")
        idle()
        camera = activity.supportFragmentManager.findFragmentByTag("CustomCameraFragment") as CustomCameraFragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(id: Int) {
        camera.requireView().findViewById<View>(id).performClick()
        idle()
    }

    private fun closed() = activity.supportFragmentManager.findFragmentByTag("CustomCameraFragment") == null

    @Test
    fun shootSavesAJpegIntoPicturesAndHandsItToTheOpener() {
        click(R.id.captureButton)

        val insert = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertTrue(insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches(Regex("gemmy-image-\\d+\\.jpg")))
        assertEquals("Pictures/Gemmy", insert.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals(1, opener.photos.size)
        assertTrue(opener.photos[0].toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
        assertTrue(closed())
    }

    @Test
    fun torchTurnsOnAndOffWithItsIcon() {
        val torch = camera.requireView().findViewById<ImageButton>(R.id.flashButton)
        click(R.id.flashButton)
        assertTrue(camera.isFlashOn)
        assertEquals(R.drawable.outline_backlight_high_24, shadowOf(torch.drawable).createdFromResId)
        click(R.id.flashButton)
        assertFalse(camera.isFlashOn)
        assertEquals(R.drawable.outline_backlight_high_off_24, shadowOf(torch.drawable).createdFromResId)
    }

    @Test
    fun flipSwitchesToTheFrontLensWhichHasNoTorch() {
        val backCamera = camera.camera
        click(R.id.flipButton)
        assertEquals(CameraSelector.DEFAULT_FRONT_CAMERA, camera.cameraSelector)
        assertTrue(camera.camera !== backCamera)
        click(R.id.flashButton)
        assertFalse(camera.isFlashOn)
        click(R.id.flipButton)
        assertEquals(CameraSelector.DEFAULT_BACK_CAMERA, camera.cameraSelector)
        assertTrue(camera.camera!!.cameraInfo.hasFlashUnit())
    }

    @Test
    fun galleryPickIsHandedToTheOpener() {
        click(R.id.galleryButton)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("image/*", request.intent.type)

        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        idle()
        assertEquals(listOf(picked), opener.photos)
        assertTrue(closed())
    }

    @Test
    fun closeReturnsWithoutAnImage() {
        assertTrue(camera.dialog!!.isShowing)
        click(R.id.closeButton)
        assertTrue(closed())
        assertNull(camera.dialog)
        assertTrue(opener.photos.isEmpty())
    }
}
