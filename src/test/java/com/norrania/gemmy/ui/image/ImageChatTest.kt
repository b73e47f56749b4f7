/*
 * Exercises the image chat reached from home through a stub server and the integrity shadow. It
 * covers generating with a chosen ratio, model and style, the provider picked by remote config,
 * prompt checks, editing with staged reference images, the retry, preview and save actions on a
 * reply, private mode, report, and what happens when credits run out. openImageChat sets the
 * static config before the shortcut is clicked so the fragment reads it, and tearDown clears it
 * again. generate gives top-up credits and produces one prompt and reply pair for the tests that
 * act on an existing reply.
 */
package com.norrania.gemmy.ui.image

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.norrania.gemmy.adapter.ImageMessageViewHolder
import androidx.fragment.app.Fragment
import app.chats.ChatDatabaseHelper
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.api.ShadowAppIntegrityChecker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File

/** The image chat from home: generate through the configured provider, prompt checks, credits. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowAppIntegrityChecker::class])
class ImageChatTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        StubServer.shared()
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        RemoteConfigLoader.cachedConfigs = null
    }

    /**
     * The config is set before the click because the fragment is built during that click and the
     * following idle.
     */
    private fun openImageChat(config: RemoteConfig = RemoteConfig()): ImageChatFragment {
        RemoteConfigLoader.cachedConfigs = listOf(config)
        activity.findViewById<View>(R.id.createImageShortcut).performClick()
        idle()
        return current() as ImageChatFragment
    }

    private fun current(): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!.childFragmentManager.fragments.last()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Unlike the chat tests, this wait does not throw on timeout. It idles once more and leaves a
     * failure to the assertions that follow.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        idle()
    }

    private fun send(fragment: ImageChatFragment, prompt: String) {
        fragment.requireView().findViewById<EditText>(R.id.inputImage).setText(prompt)
        fragment.requireView().findViewById<View>(R.id.sendBtnImage).performClick()
    }

    @Test
    fun generateWithStyleRatioAndModelStoresTheImage() {
        val chat = openImageChat()
        // Position 1 in the ratio list is the 16:9 entry, which is why the decoded image must be
        // wider than it is tall.
        chat.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.ratioRecycler).findViewHolderForAdapterPosition(1)!!.itemView.performClick() // 16:9
        // Clicking the model label switches to the second model, whose name then shows as the
        // reply's modelLabel.
        chat.requireView().findViewById<View>(R.id.modelLabel).performClick() // the second model
        val styleList = chat.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.styleRecycler)
        styleList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        send(chat, "a lighthouse")
        waitFor { chat.messages.size == 2 }

        val reply = chat.messages[1]
        assertEquals("a lighthouse", chat.messages[0].text)
        assertEquals("Nano Banana", reply.modelLabel)
        val image = android.graphics.BitmapFactory.decodeFile(reply.imagePath1)
        assertTrue(image.width > image.height)
        val stored = ChatDatabaseHelper(activity).getMessages(chat.chatId)
        // The reply is stored with the generated_image string as its text, not the prompt.
        assertEquals(listOf("a lighthouse", activity.getString(R.string.generated_image)), stored.map { it.text })
        assertTrue(File(stored[1].imagePath1!!).exists())
        // One generation here leaves the daily image credit count at 0.
        assertEquals(0, activity.getSharedPreferences("usage_cache", 0).getInt("dailyImageCredits", -1))
    }

    @Test
    fun providerFromRemoteConfigIsCalled() {
        // The imageProvider value in remote config decides which provider is called, and the
        // reply's modelLabel names it.
        val chat = openImageChat(RemoteConfig(imageProvider = "eachlabs"))
        send(chat, "a red kite")
        waitFor { chat.messages.size == 2 }
        assertEquals("EachLabs", chat.messages[1].modelLabel)
        assertTrue(File(chat.messages[1].imagePath1!!).exists())
    }

    @Test
    fun emptyOrBlockedPromptGivesItsMessage() {
        val chat = openImageChat(RemoteConfig(blockedKeywords = listOf("gore")))
        send(chat, "")
        assertEquals(activity.getString(R.string.write_prompt), ShadowToast.getTextOfLatestToast())
        // Upper-case GORE still matches the blocked keyword "gore", so the match ignores case.
        send(chat, "a GORE scene")
        assertEquals(activity.getString(R.string.inappropriate_prompt), ShadowToast.getTextOfLatestToast())
        // Neither refused prompt added a message.
        assertTrue(chat.messages.isEmpty())
    }

    private fun generate(): ImageChatFragment {
        // Five top-up credits let the tests that build on generate request more images, such as
        // the retry.
        activity.getSharedPreferences("usage_cache", 0).edit().putInt("topUpImageCredits", 5).apply()
        val chat = openImageChat()
        send(chat, "a lighthouse")
        waitFor { chat.messages.size == 2 }
        return chat
    }

    /**
     * Idling after the click lets the action's posted work run before anything is checked.
     */
    private fun clickOnRow(chat: ImageChatFragment, row: Int, id: Int) {
        val recycler = chat.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.imageChatRecycler)
        recycler.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun editWithPromptAndReferenceImages() {
        val chat = openImageChat()
        // Three PNGs of 40, 80 and 120 by 30 pixels, written to the cache directory as reference
        // images.
        val refs = (1..3).map { i ->
            File(activity.cacheDir, "ref$i.png").apply {
                outputStream().use { android.graphics.Bitmap.createBitmap(40 * i, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        // Staging images puts the chat into edit mode, so the prompt asks for an edit instead of a
        // new image.
        chat.addStagedImages(refs.map { android.net.Uri.fromFile(it) })
        send(chat, "make it night")
        waitFor { chat.messages.size == 2 }

        val (request, result) = chat.messages
        assertEquals("make it night", request.text)
        // The first two references land in imagePath1 and imagePath2, and the rest go into
        // extraImagePaths, a string naming .jpg files.
        assertTrue(request.imagePath1 != null && request.imagePath2 != null && request.extraImagePaths!!.contains(".jpg"))
        assertEquals(activity.getString(R.string.edited_image), result.text)
        assertTrue(File(result.imagePath1!!).exists())
        assertEquals(2, ChatDatabaseHelper(activity).getMessages(chat.chatId).size)
        // The staged list is emptied once the edit is sent.
        assertTrue(chat.stagedImagesAdapter.images.isEmpty())
    }

    @Test
    fun regeneratePreviewAndSave() {
        val chat = generate()
        // Retry on the reply adds a third message instead of replacing the second one.
        clickOnRow(chat, 1, R.id.btnRetry)
        waitFor { chat.messages.size == 3 }
        assertEquals(activity.getString(R.string.generated_image), chat.messages[2].text)
        assertTrue(File(chat.messages[2].imagePath1!!).exists())

        clickOnRow(chat, 1, R.id.btnPreview)
        val preview = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(preview is ImagePreviewDialog && preview.isShowing)
        // The preview shows the prompt through the user_prompt format, with a trailing newline
        // after the prompt.
        assertEquals(activity.getString(R.string.user_prompt, "a lighthouse\n"), preview.findViewById<android.widget.TextView>(R.id.promptTextView).text.toString())

        clickOnRow(chat, 1, R.id.btnDownload)
        assertEquals(activity.getString(R.string.saved_successfully), ShadowToast.getTextOfLatestToast())
        // Saving inserts into the MediaStore, and the display name is all digits followed by .jpg.
        val saved = shadowOf(activity.contentResolver).insertStatements.last().contentValues
        assertTrue(Regex("\\d+\\.jpg").matches(saved.getAsString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME)))
        // An image file that is gone is not saved
        File(chat.messages[1].imagePath1!!).delete()
        clickOnRow(chat, 1, R.id.btnDownload)
        assertEquals("Failed to load image", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRowReboundBetweenPromptAndReplyShowsItsOwnText() {
        val chat = generate()
        val recycler = chat.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.imageChatRecycler)
        val prompt = recycler.findViewHolderForAdapterPosition(0) as ImageMessageViewHolder
        val reply = recycler.findViewHolderForAdapterPosition(1) as ImageMessageViewHolder
        // as the list does when it recycles a row for another message
        recycler.adapter!!.onBindViewHolder(reply, 0)
        recycler.adapter!!.onBindViewHolder(prompt, 1)
        assertEquals(View.VISIBLE, reply.myMessage.visibility)
        assertEquals(View.VISIBLE, prompt.tvAiResp.visibility)
    }

    @Test
    fun noImageCreditsOpensThePaywall() {
        val chat = generate()
        // generate used the daily credit, and setting top-up credits to 0 leaves none.
        activity.getSharedPreferences("usage_cache", 0).edit().putInt("topUpImageCredits", 0).apply()
        send(chat, "another lighthouse")
        assertEquals(activity.getString(R.string.daily_limit_reached), ShadowToast.getTextOfLatestToast())
        // The refused prompt adds no message, so the count stays at the two from generate.
        assertEquals(2, chat.messages.size)
        // Any of the four paywall variants is accepted because the variant is not fixed here.
        assertTrue(activity.navController.currentDestination!!.id in setOf(R.id.creditFrag1, R.id.creditFrag2, R.id.creditFrag3, R.id.creditFrag5))
    }

    @Test
    fun removingAStagedImageLeavesEditModeWhenNoneRemain() {
        val chat = openImageChat()
        // The file is never created; only the staged entry matters for removal.
        chat.addStagedImages(listOf(android.net.Uri.fromFile(File(activity.cacheDir, "ref.png"))))
        idle()
        val staged = chat.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.stagedRecycler)
        staged.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.removeStaged).performClick()
        // Removing the last staged image empties the list and turns edit mode off.
        assertTrue(chat.stagedImagesAdapter.images.isEmpty() && !chat.editMode)
    }

    @Test
    fun privateModeDeletesTheStoredChatAndReportSendsTheChatByMail() {
        val chat = generate()
        // Turning private mode on after the chat was stored deletes its stored messages.
        chat.requireView().findViewById<View>(R.id.privateToggle).performClick()
        assertTrue(chat.isPrivate && ChatDatabaseHelper(activity).getMessages(chat.chatId).isEmpty())

        chat.requireView().findViewById<View>(R.id.reportButton).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val mail = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        // Report starts a chooser wrapping a mail intent whose body includes the user's prompt.
        assertTrue(mail.getStringExtra(android.content.Intent.EXTRA_TEXT)!!.contains("User message: a lighthouse"))
    }
}
