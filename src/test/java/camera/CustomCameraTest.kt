/*
 * Robolectric tests of CustomCameraFragment when it is opened from the home screen's camera
 * shortcut and from the image chat's media picker. Each test boots MainActivity past its first
 * launch, opens the camera, clicks its buttons, and checks where the shot or picked image goes,
 * the MediaStore insert, the navigation and the torch state. The fragment is looked up by a tag
 * that differs by entry path, so each opener sets tag before it calls cameraFragment(). idle()
 * drains the main looper after every action so that posted navigation and fragment transactions
 * finish before the assertions run.
 */
package camera

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageButton
import androidx.camera.core.CameraSelector
import androidx.fragment.app.Fragment
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.ui.camera.CustomCameraFragment
import com.norrania.gemmy.ui.chat.ChatFragment
import com.norrania.gemmy.ui.image.ImageChatFragment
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
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var camera: CustomCameraFragment
    private lateinit var tag: String

    @Before
    fun start() {
        // commit writes synchronously, so the flag is already stored when the activity reads it,
        // and the activity starts on the home screen where the shortcut lives.
        context.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    /** The camera as the home screen's camera shortcut opens it. */
    private fun openFromHome() {
        activity.findViewById<View>(R.id.cameraShortcut).performClick()
        idle()
        // The shortcut path registers the fragment under this tag, while the image chat uses
        // "CustomCameraFragment". With the wrong tag, cameraFragment() returns null and the cast
        // fails.
        tag = "CustomCameraFragmentTag"
        camera = cameraFragment() as CustomCameraFragment
    }

    /** The camera as the image chat's media picker opens it, camera permission granted. */
    private fun openFromImageChat(): ImageChatFragment {
        activity.navController.navigate(R.id.nav_imageChat, Bundle())
        idle()
        val chat = navHost().childFragmentManager.fragments.last() as ImageChatFragment
        // The permission is granted through the application's shadow before the picker click, so
        // the camera opens with CAMERA already held.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        chat.requireView().findViewById<View>(R.id.attachButton).performClick()
        chat.requireView().findViewById<View>(R.id.mediaPickerCamera).performClick()
        idle()
        assertEquals(View.GONE, chat.requireView().findViewById<View>(R.id.mediaPicker).visibility)
        tag = "CustomCameraFragment"
        camera = cameraFragment() as CustomCameraFragment
        return chat
    }

    private fun navHost() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!

    /**
     * Returns null once the fragment has been removed, which the tests use as proof that the
     * camera closed.
     */
    private fun cameraFragment(): Fragment? = navHost().childFragmentManager.findFragmentByTag(tag)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Looks the id up in the current camera fragment's view. The camera field must therefore be
     * reassigned after every reopen, as the second test does.
     */
    private fun click(id: Int) {
        camera.requireView().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun shootFromHomeSavesAJpegIntoPicturesAndOpensAChatWithIt() {
        openFromHome()
        click(R.id.captureButton)

        // single() fails unless exactly one row was inserted, so one shot must produce exactly one
        // MediaStore insert.
        val insert = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        // The display name must be "gemmy-image-", then one or more digits, then ".jpg", for
        // example "gemmy-image-42.jpg".
        assertTrue(insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches(Regex("gemmy-image-\\d+\\.jpg")))
        assertEquals("Pictures/Gemmy", insert.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertNull(cameraFragment())
        assertEquals(R.id.navigation_chat, activity.navController.currentDestination?.id)
        val chat = navHost().childFragmentManager.fragments.last() as ChatFragment
        // The shot reaches the newly opened chat as its only selected image, and that image is a
        // MediaStore content URI.
        assertEquals(1, chat.selectedImageUris.size)
        assertTrue(chat.selectedImageUris[0].toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
        assertEquals(View.VISIBLE, chat.requireView().findViewById<View>(R.id.image1CardChat).visibility)
    }

    @Test
    fun shotAndGalleryPickFromImageChatAreStagedThere() {
        val chat = openFromImageChat()
        click(R.id.captureButton)
        assertNull(cameraFragment())
        assertEquals(R.id.nav_imageChat, activity.navController.currentDestination?.id)
        assertEquals(1, chat.stagedImagesAdapter.images.size)

        // Reopens the camera from the image chat. The new fragment must be fetched into the camera
        // field before click() can be used.
        chat.requireView().findViewById<View>(R.id.mediaPickerCamera).performClick()
        idle()
        camera = cameraFragment() as CustomCameraFragment
        click(R.id.galleryButton)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("image/*", request.intent.type)
        val picked = Uri.parse("content://media/external/images/media/7")
        // Feeds the picked URI back as the result of the ACTION_GET_CONTENT request that the
        // gallery button started.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        idle()
        // The picked image is appended after the earlier shot, and the camera closes just as it
        // does after a shot.
        assertEquals(picked, chat.stagedImagesAdapter.images.last())
        assertNull(cameraFragment())
    }

    @Test
    fun torchTurnsOnAndOffWithItsIcon() {
        openFromHome()
        val torch = camera.requireView().findViewById<ImageButton>(R.id.flashButton)
        click(R.id.flashButton)
        assertTrue(camera.isFlashOn)
        // createdFromResId tells which drawable resource the button is showing, so each toggle is
        // checked by its icon as well as by isFlashOn.
        assertEquals(R.drawable.outline_backlight_high_24, shadowOf(torch.drawable).createdFromResId)
        click(R.id.flashButton)
        assertFalse(camera.isFlashOn)
        assertEquals(R.drawable.outline_backlight_high_off_24, shadowOf(torch.drawable).createdFromResId)
    }

    @Test
    fun flipSwitchesToTheFrontLensWhichHasNoTorch() {
        openFromHome()
        val backCamera = camera.camera
        click(R.id.flipButton)
        assertEquals(CameraSelector.DEFAULT_FRONT_CAMERA, camera.cameraSelector)
        // This is an identity comparison: flipping rebinds the camera, so a different camera
        // object must now be in place.
        assertTrue(camera.camera !== backCamera)
        click(R.id.flashButton)
        assertFalse(camera.isFlashOn)
        click(R.id.flipButton)
        assertEquals(CameraSelector.DEFAULT_BACK_CAMERA, camera.cameraSelector)
        // Flipping back restores the default back selector, and its camera reports a flash unit.
        assertTrue(camera.camera!!.cameraInfo.hasFlashUnit())
    }

    @Test
    fun closeReturnsToHomeWithoutAnImage() {
        openFromHome()
        // The camera's dialog is showing from the moment it opens. Closing must dismiss it and set
        // the reference to null.
        assertTrue(camera.dialog!!.isShowing)
        click(R.id.closeButton)
        assertNull(cameraFragment())
        assertNull(camera.dialog)
        assertEquals(R.id.navigation_home, activity.navController.currentDestination?.id)
        // Closing without a shot leaves no MediaStore row behind.
        assertTrue(shadowOf(activity.contentResolver).insertStatements.isEmpty())
    }
}
