/*
 * Drives MainActivity under Robolectric through the Image tab, the image-edit shortcut sheet and
 * the Explore prompt dialogs, and checks where each tap navigates and what reaches the image chat.
 * setUp builds a fresh activity for every test. Before that it starts the shared stub server,
 * caches one default RemoteConfig and stores isFirstLaunch as false so home opens instead of
 * onboarding. tearDown clears the cached configs and signs out of Firebase. Every click is
 * followed by an idle of the main looper so fragment transactions and navigation finish before
 * current() reads the top child fragment of the nav host.
 */
package com.norrania.gemmy.ui.image

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.adapter.PromptAdapter
import com.norrania.gemmy.api.ShadowAppIntegrityChecker
import com.norrania.gemmy.ui.explore.ExploreFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer
import java.io.File

/** The Image tab, the edit shortcuts and the Explore prompts, reached from home. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowAppIntegrityChecker::class])
class ImageScreensTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        StubServer.shared()
        // The config list is set before the activity is built so it starts with one default
        // RemoteConfig. tearDown nulls it so later test classes do not inherit it.
        RemoteConfigLoader.cachedConfigs = listOf(RemoteConfig())
        // commit() writes synchronously before the activity reads the flag. Without it
        // MainActivity treats the run as a first launch and finishes into onboarding, as
        // OnBoardingTest asserts.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        RemoteConfigLoader.cachedConfigs = null
        // Signs out so the signed-in state from the Image tab test does not carry into the next
        // test.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The nav host's child manager holds the shown destination last. The !! fails the test at once
     * if the host fragment is absent.
     */
    private fun current(): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!.childFragmentManager.fragments.last()

    /**
     * Idles after the click so any navigation or dialog the click posts is in place before the
     * next assertion.
     */
    private fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun imageTabOpensTheImageChatAndThePaywall() {
        // Setting selectedItemId navigates just as a tap on the Image item would.
        activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_image
        idle()
        val tab = current() as ImageFragment
        click(tab.requireView(), R.id.imageUpgrade)
        assertEquals(R.id.creditFrag1, activity.navController.currentDestination!!.id)
        // Pops the paywall so the next click goes to the Image tab again.
        activity.navController.popBackStack()
        idle()
        click(current().requireView(), R.id.imageSignIn)
        // Takes the sign-in intent the tab started and answers it with RESULT_OK and an empty
        // Intent. The test then expects the email both on the button and in the "subs" prefs.
        val signIn = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())
        idle()
        assertEquals("user@localhost", current().requireView().findViewById<android.widget.TextView>(R.id.imageSignIn).text.toString())
        assertEquals("user@localhost", activity.getSharedPreferences("subs", 0).getString("user_email", null))
        click(current().requireView(), R.id.imageNewChat)
        assertTrue(current() is ImageChatFragment)
    }

    @Test
    fun shortcutUploadsAPhotoAndEditsItInTheImageChat() {
        // The shortcut sits on home, so the whole window is searched for it.
        click(activity.window.decorView, R.id.exploreImagesShortcut)
        val explore = current() as ExploreImageFragment
        val list = explore.requireView().findViewById<RecyclerView>(R.id.exploreImageShortcuts)
        // findViewHolderForAdapterPosition returns null when the row is not laid out, and the !!
        // then fails the test.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // "Change background"
        idle()
        val sheet = explore.parentFragmentManager.findFragmentByTag("ShortcutDetailBottomSheet") as ShortcutDetailBottomSheetFragment
        val root = sheet.requireView()

        // Choosing the second background option must reveal the upload row, which the upload below
        // relies on.
        root.findViewById<RadioGroup>(R.id.backgroundOptions).getChildAt(1).let { (it as RadioButton).performClick() }
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.backgroundUpload).visibility)

        // A real 64×48 PNG in the cache dir, so the returned file Uri points at a readable image.
        val photo = File(activity.cacheDir, "me.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The first upload slot starts a picker for result. The reply carries the photo's Uri as
        // its data.
        root.findViewById<android.widget.LinearLayout>(R.id.shortcutUploads).getChildAt(0).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        root.findViewById<EditText>(R.id.shortcutPrompt).setText("smile")
        click(root, R.id.shortcutContinue)

        val chat = current() as ImageChatFragment
        // The edit finishes off the main thread. The loop therefore idles every 20 ms for up to 20
        // s until the chat holds both the user message and the reply, and the assertions below
        // fail if it timed out.
        val end = System.currentTimeMillis() + 20000
        while (chat.messages.size < 2 && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        // The sent text starts with the shortcut's instruction, then the chosen option's wording,
        // then the typed prompt "smile".
        assertTrue(chat.messages[0].text.startsWith("Replace the background of this photo. Change to my own picture. smile"))
        assertTrue(chat.messages[0].imagePath1 != null)
        assertEquals(activity.getString(R.string.edited_image), chat.messages[1].text)
    }

    @Test
    fun explorePromptOpensTheImageChatOrTheChat() {
        click(activity.window.decorView, R.id.explorePromptsShortcut)
        val explore = current() as ExploreFragment
        // The adapter is kept so its prompts can still be read after the screen is left and shown
        // again.
        val adapter = explore.requireView().findViewById<RecyclerView>(R.id.explorePrompts).adapter as PromptAdapter
        explore.requireView().findViewById<RecyclerView>(R.id.explorePrompts).findViewHolderForAdapterPosition(2)!!.itemView.performClick() // "Cozy cabin"
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Dialog views are not in the activity's tree, so the click goes through the dialog's own
        // root view.
        click(dialog.findViewById<View>(R.id.exploreCreateImage).rootView, R.id.exploreCreateImage)
        val chat = current() as ImageChatFragment
        // The chosen prompt is put into the image chat's input box and is not sent.
        assertEquals("A cozy wooden cabin in a snowy forest at dusk", chat.input.text.toString())

        activity.navController.popBackStack()
        idle()
        (current() as ExploreFragment).onPromptSelected(adapter.prompts[0])
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        // With an empty clipboard, paste leaves the prompt's own text in the field, as the next
        // line checks.
        click(ask.findViewById<View>(R.id.explorePaste).rootView, R.id.explorePaste) // the clipboard is empty
        assertEquals(adapter.prompts[0].prompt, ask.findViewById<EditText>(R.id.explorePromptInput).text.toString())
        click(ask.findViewById<View>(R.id.exploreAskChat).rootView, R.id.exploreAskChat)
        // Asking the chat moves to navigation_chat with the prompt passed as the "prompt"
        // argument.
        val entry = activity.navController.currentBackStackEntry!!
        assertEquals(R.id.navigation_chat, entry.destination.id)
        assertEquals(adapter.prompts[0].prompt, entry.arguments!!.getString("prompt"))
    }
}
