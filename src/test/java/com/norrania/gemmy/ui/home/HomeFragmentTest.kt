/*
 * Starts MainActivity as a returning user and checks the home screen's controls: prompts and
 * shortcuts that navigate, sign-in and sign-out, the camera, its permission flow, the paywall
 * variant and the document picker. Each tap clicks a view and drains the main looper, so a test
 * can assert the navigation destination right after it. Launches for a result are read back
 * through the activity's shadow and answered with receiveResult, which then hands the result to
 * the app as if the outside activity had returned.
 */
package com.norrania.gemmy.ui.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.ui.camera.CustomCameraFragment
import com.norrania.gemmy.ui.chat.TestFiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun startAsReturningUser() {
        // commit stores the flag before the activity reads it during setup.
        context.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idling after the click lets the navigation the click posted finish before anything is
     * asserted.
     */
    private fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The camera is looked up by tag among the nav host's child fragments.
     */
    private fun cameraShown() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
        .childFragmentManager.findFragmentByTag("CustomCameraFragmentTag") is CustomCameraFragment

    @Test
    fun promptOpensTheChatWithIt() {
        tap(R.id.homePrompt2)
        assertEquals(R.id.navigation_chat, activity.navController.currentDestination?.id)
        // The chat destination receives the prompt as its "prompt" argument, equal to the
        // home_prompt_2 string.
        assertEquals(activity.getString(R.string.home_prompt_2), activity.navController.currentBackStackEntry!!.arguments!!.getString("prompt"))
    }

    @Test
    fun shortcutsOpenTheirScreens() {
        // Pairs of control and the destination each one should open.
        val expected = listOf(
            R.id.talkLiveButton to R.id.navigation_chat, R.id.newChatShortcut to R.id.navigation_chat,
            R.id.createImageShortcut to R.id.nav_imageChat, R.id.explorePromptsShortcut to R.id.navigation_explore,
            R.id.exploreImagesShortcut to R.id.ExploreImageFragment
        )
        for ((control, destination) in expected) {
            // A new activity for each pair makes every tap start from home.
            activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idle()
            tap(control)
            // The control's resource name is the assertion message, so a failure names the
            // control.
            assertEquals(activity.resources.getResourceEntryName(control), destination, activity.navController.currentDestination?.id)
        }
    }

    @Test
    fun googleSignInThenSignOut() {
        tap(R.id.loginButton)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.action)
        // An empty OK result is enough for the sign-in flow to complete.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        idle()
        val login = activity.findViewById<TextView>(R.id.loginButton)
        assertEquals("user@localhost", login.text.toString())
        // The signed-in email is shown on the button and saved under user_email in the subs
        // preferences.
        assertEquals("user@localhost", context.getSharedPreferences("subs", 0).getString("user_email", null))

        // A second tap signs out and the button returns to the log-in label.
        tap(R.id.loginButton)
        assertEquals(activity.getString(R.string.home_log_in), login.text.toString())
    }

    @Test
    fun cameraOpens() {
        tap(R.id.cameraShortcut)
        assertTrue(cameraShown())
    }

    @Test
    fun snapAndSolveAsksForTheCameraPermissionThenOpensTheCamera() {
        tap(R.id.snapSolveShortcut)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // 0 in the grant results equals PackageManager.PERMISSION_GRANTED; the permission is also
        // granted on the application so later checks pass.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        idle()
        assertTrue(cameraShown())
    }

    @Test
    fun upgradeOpensThePaywallOfThisRunsVariant() {
        // The cached variant is cleared so the choice is made again from the weights below.
        RemoteConfigLoader::class.java.getDeclaredField("paywallVariant").apply { isAccessible = true }.set(null, null)
        // p5 is the only weight, so the variant chosen must be p5, which maps to creditFrag5.
        RemoteConfigLoader.cachedConfigs = listOf(RemoteConfig(paywallWeights = mapOf("p5" to 1)))
        tap(R.id.buttonUpgrade)
        assertEquals(R.id.creditFrag5, activity.navController.currentDestination?.id)
        // The bottom navigation is hidden while the paywall is shown.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nav_view).visibility)
        RemoteConfigLoader.cachedConfigs = null
    }

    @Test
    fun uploadDocumentOpensThePickerAndTheChatShowsThePickedPdf() {
        TestFiles.install()
        tap(R.id.uploadDocShortcut)
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.action)
        assertTrue(intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.contains("application/pdf"))
        // Showing the document picker sets documentLauncherDisplayed in the subs preferences.
        assertTrue(context.getSharedPreferences("subs", 0).getBoolean("documentLauncherDisplayed", false))
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, Intent().setData(TestFiles.uri("owls.pdf")))
        val deadline = System.currentTimeMillis() + 5000
        // The pdf card may not exist until the chat opens, hence the safe call. isShown also needs
        // every ancestor to be visible. The loop gives up quietly after five seconds and leaves
        // the failure to the assertion below.
        while (activity.findViewById<View>(R.id.pdfCardChat)?.isShown != true && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(activity.findViewById<View>(R.id.pdfCardChat).isShown)
        assertEquals("owls.pdf", activity.findViewById<TextView>(R.id.pdfChat).text.toString())
    }
}
