package camera

import android.app.Activity
import android.content.Context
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
import com.norrania.gemmy.MainActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomCameraTest {

    class Opener : Fragment(), PhotoResultListener {
        val photos = mutableListOf<Uri>()
        override fun onPhotoResult(uri: Uri, prompt: String?) {
            photos.add(uri)
        }
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var activity: FragmentActivity
    private lateinit var opener: Opener
    private lateinit var camera: CustomCameraFragment
    private var tag = "CustomCameraFragmentTag"

    /** The camera as the home screen's camera shortcut opens it. */
    @Before
    fun openFromHome() {
        context.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.cameraShortcut).performClick()
        idle()
        camera = cameraFragment() as CustomCameraFragment
    }

    /** The camera as a screen that takes photos (PhotoResultListener) opens it. */
    private fun openFromPhotoScreen() {
        camera.close()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        opener = Opener()
        activity.supportFragmentManager.beginTransaction().add(opener, "opener").commitNow()
        tag = "CustomCameraFragment"
        CustomCameraFragment().show(opener.parentFragmentManager, tag)
        idle()
        camera = cameraFragment() as CustomCameraFragment
    }

    private fun cameraFragment(): Fragment? {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)
        return (host?.childFragmentManager ?: activity.supportFragmentManager).findFragmentByTag(tag)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(id: Int) {
        camera.requireView().findViewById<View>(id).performClick()
        idle()
    }

    private fun closed() = cameraFragment() == null

    @Test
    fun shootSavesAJpegIntoPicturesAndHandsItToTheOpener() {
        openFromPhotoScreen()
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
        openFromPhotoScreen()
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
        assertTrue(activity.findViewById<View>(R.id.cameraShortcut).isShown)
    }
}
