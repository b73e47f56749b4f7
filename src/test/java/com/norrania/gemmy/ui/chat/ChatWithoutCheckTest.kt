/*
 * Runs the chat with the real integrity checker and no shadow. A send then ends in the checker's
 * error bubble. The second test seeds a conversation straight into the database, opens it by
 * chatId and works through a reply's copy, share, report and read-aloud actions, checking what
 * each hands to the clipboard, started activities, the dialog and the text-to-speech engine. setUp
 * only marks a returning user and starts the activity. The After method undoes the offline voice
 * setup so the base-URL property and the cached TTS client do not leak into other tests.
 */
package com.norrania.gemmy.ui.chat

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import app.chats.ChatDatabaseHelper
import app.chats.insertMessage
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.adapter.MessageViewHolder
import com.norrania.gemmy.api.gemini.RegionSelector
import com.norrania.gemmy.api.tts.CloudTtsClient
import com.norrania.gemmy.utility.ErrorMessageHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech

/** The chat with the integrity check in force (no shadow): its own error, and the message actions. */
@RunWith(RobolectricTestRunner::class)
class ChatWithoutCheckTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // commit stores the flag synchronously before the activity reads it, so home opens as for
        // a returning user.
        context.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun sendEndsInTheIntegrityErrorBubble() {
        val chat = open(Bundle())
        chat.input.setText("Hello there")
        chat.requireView().findViewById<View>(R.id.sendBtnChat).performClick()
        // Even a failed request produces two messages: the sent text and an error bubble in the
        // reply position.
        waitFor { chat.viewModel.chatMessages.size == 2 }
        assertEquals("Error encountered while processing request: App integrity check failed",
            chat.viewModel.chatMessages[1].text)
        assertEquals(View.VISIBLE, row(chat, 1).aiText.visibility)
    }

    @Test
    fun copyShareReadAloudAndReport() {
        val db = ChatDatabaseHelper(context)
        // Positions 0 and 2 are the user's messages and 1 and 3 are replies. Reply 1 mixes
        // markdown with a TeX formula, while reply 3 has markdown only.
        val chatId = db.insertChat("Circles", null)
        db.insertMessage(chatId, "Area of a circle?", isSentByUser = true)
        db.insertMessage(chatId, "The **area** is $\\pi r^2$, see *below*.")
        db.insertMessage(chatId, "Thanks", isSentByUser = true)
        db.insertMessage(chatId, "You are **welcome**!")
        // Passing chatId opens the stored conversation instead of a new chat.
        val chat = open(Bundle().apply { putLong("chatId", chatId) })

        row(chat, 3).copyButton.performClick()
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // Copy strips markdown emphasis, so "You are **welcome**!" becomes "You are welcome!".
        assertEquals("You are welcome!", clip.getItemAt(0).text.toString())

        row(chat, 3).shareButton.performClick()
        // Share starts a chooser, and the share intent itself travels inside it as EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("You are welcome!", share.getStringExtra(Intent.EXTRA_TEXT))
        row(chat, 1).shareButton.performClick()  // math: rendered in a page first, shared as a picture once drawn
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        row(chat, 3).reportButton.performClick()
        val report = ShadowDialog.getLatestDialog() as ImageReportDialog
        // The report dialog's prompt text starts with the conversation, each user line prefixed
        // with "You:".
        assertTrue(report.promptTextView.text.startsWith("You:\n Area of a circle?"))
        report.sendButton.performClick()
        // Send in the dialog starts another chooser wrapping the mail intent, whose body carries
        // the same conversation and whose recipient list has exactly one entry.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("You:\n Area of a circle?"))
        assertEquals("report@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // The dialog dismisses itself after sending.
        assertFalse(report.isShowing)

        // Offline: the cloud voice gives no audio, so the device's engine speaks.
        System.setProperty(RegionSelector.BASE_URL_PROPERTY, "http://127.0.0.1:1")
        // The cached TTS instance is cleared so the next client is built after the base-URL
        // property above is set.
        resetTtsClient()
        row(chat, 1).playPauseButton.performClick()
        waitFor { ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText } != null }
        val spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText
        // The spoken text drops markdown and the TeX command but keeps r^2: "The **area** is $\pi
        // r^2$, see *below*." becomes "The area is r^2, see below.".
        assertEquals("The area is r^2, see below.", spoken)
    }

    @After
    fun forgetTheOfflineVoice() {
        // Clears the property and the cached client so no other test gets the offline client.
        System.clearProperty(RegionSelector.BASE_URL_PROPERTY)
        resetTtsClient()
    }

    private fun resetTtsClient() =
        CloudTtsClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    /**
     * Always navigates with the given args, then idles so the fragment is created before it is
     * looked up.
     */
    private fun open(args: Bundle): ChatFragment {
        activity.navController.navigate(R.id.navigation_chat, args)
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .childFragmentManager.fragments.last() as ChatFragment
    }

    private fun row(chat: ChatFragment, position: Int) =
        chat.recycler.findViewHolderForAdapterPosition(position) as MessageViewHolder

    /**
     * Same polling as in ChatTest: the main looper is drained every 20 ms, and check throws once
     * ten seconds have passed.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }
}
