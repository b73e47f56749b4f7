/*
 * Drives MainActivity under Robolectric to exercise the chat screen end to end: prompts from home,
 * the send button, regenerate, web search, private mode, image creation, voice input, attachments,
 * and the paths taken when message or image credits run out. Each test starts from the state setUp
 * prepares: static remote config, a cleared router history, the test files and a returning-user
 * flag. The activity is then built fresh, and the current ChatFragment is taken as the last child
 * of the nav host. Replies arrive off the main thread, so tests poll with waitFor, which keeps
 * draining the main looper until the condition holds or ten seconds pass. Assertions read the view
 * model's message list, the bound MessageViewHolder rows and the chat database.
 */
package com.norrania.gemmy.ui.chat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.TextView
import app.chats.ChatDatabaseHelper
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.adapter.MessageViewHolder
import com.norrania.gemmy.api.ShadowAppIntegrityChecker
import com.norrania.gemmy.api.TextProviderRouter
import com.norrania.gemmy.services.UsageService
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
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import com.norrania.gemmy.ui.credits.CreditTopUpBottomSheet
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import stubserver.StubServer

/** The chat as a user reaches it, behind the integrity check (a test-scoped shadow of the checker). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAppIntegrityChecker::class])
class ChatTest {
    /**
     * The Robolectric application is the same one the activity runs in, so preferences written
     * through it are the ones the app code reads.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        StubServer.shared()
        TestFiles.install()
        // cachedConfigs is a static field on RemoteConfigLoader and outlives the test, which is
        // why tearDown sets it back to null.
        RemoteConfigLoader.cachedConfigs = listOf(RemoteConfig(allowGrounding = true, geminiApiEnabled = true))
        // getInstance hands out one router per context, so its history is cleared here to keep an
        // earlier test's conversation out of this test's replies.
        TextProviderRouter.getInstance(context).clearHistory()
        // commit writes synchronously, so the flag is stored before the activity reads it during
        // setup; with isFirstLaunch false the app opens on home as for a returning user.
        context.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        // setup drives the activity through create, start, resume and visible. The following idle
        // then runs whatever that startup posted to the main looper.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    @After
    fun tearDown() {
        // Both fields are static and some tests change them, so they are reset after every test.
        RemoteConfigLoader.cachedConfigs = null
        RemoteConfigLoader.apsAdsEnabled = false
    }

    @Test
    fun promptFromHomeIsSentAndTheReplyStored() {
        // Clicking this home prompt navigates to the chat and sends the prompt without further
        // input, as the first stored message shows.
        val prompt = activity.findViewById<TextView>(R.id.homePrompt1)
        prompt.performClick()
        val chat = chat()
        // Two messages are expected: the user's prompt at index 0 and the reply at index 1.
        waitFor { chat.viewModel.chatMessages.size == 2 }
        val (sent, reply) = chat.viewModel.chatMessages
        assertEquals(prompt.text.toString(), sent.text)
        // The full reply is passed as the failure message so a mismatch shows what came back.
        assertTrue(reply.text, reply.text.startsWith("You wrote \"${prompt.text}\""))
        assertEquals(prompt.text, holder(chat, 0).userText.text.toString())
        val row = holder(chat, 1)
        assertEquals(View.VISIBLE, row.aiBubble.visibility)
        assertTrue(row.aiText.text.startsWith("You wrote"))
        // stored reads the chat saved under the view model's chatId; both messages must be
        // persisted in order.
        assertEquals(listOf(sent.text, reply.text), stored(chat).map { it.text })
    }

    @Test
    fun outOfMessagesAHomePromptLeadsToThePaywallAndBackToTheSameChat() {
        // UsageService keeps the first application's preferences; this test's are the ones to read
        listOf("usagePrefs", "appContext", "cachedServerLimits").forEach {
            // Each named field is made accessible and set to null as a static field; if a name no
            // longer exists, getDeclaredField throws NoSuchFieldException.
            UsageService::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        // Today's date in the yyyy-MM-dd form stored under lastMessageReset. With a matching date,
        // the count of 5 counts as today's usage and is not reset.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        context.getSharedPreferences("usage_cache", 0).edit()
            .putString("lastMessageReset", today).putInt("dailyMessagesUsed", 5).commit()
        // paywallVariant is static, so it is cleared to stop a variant picked in an earlier test
        // from deciding which paywall destination opens.
        RemoteConfigLoader::class.java.getDeclaredField("paywallVariant").apply { isAccessible = true }.set(null, null)
        activity.findViewById<View>(R.id.homePrompt1).performClick()
        val shown = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!.childFragmentManager
        // Running one task at a time stops as soon as the ChatFragment is on top, so that exact
        // instance can be captured before the paywall navigation goes past it.
        while (shown.fragments.last() !is ChatFragment) shadowOf(Looper.getMainLooper()).runOneTask()
        val chat = shown.fragments.last()
        idle()
        assertEquals(R.id.creditFrag1, activity.navController.currentDestination?.id)
        // Credits back (a new day): the chat popped back to is the same one
        context.getSharedPreferences("usage_cache", 0).edit().putString("lastMessageReset", "2000-01-01").commit()
        // Leaving creditFrag1 returns to the chat beneath it on the back stack.
        activity.navController.popBackStack()
        idle()
        assertEquals(R.id.navigation_chat, activity.navController.currentDestination?.id)
        // Identity (===) shows the fragment was not recreated, and isResumed shows it came back to
        // the resumed state.
        assertTrue(chat() === chat && chat.isResumed)
    }

    @Test
    fun freeUserPastTheFirstLaunchesGetsTheBannerAfterTheAmazonBid() {
        // Both static fields are set before the chat is opened so the fragment sees them when it
        // builds its views.
        RemoteConfigLoader.launchCount = 3
        RemoteConfigLoader.apsAdsEnabled = true
        // An empty Bundle navigates to a new chat rather than reusing the one on top.
        assertEquals(View.VISIBLE, chat(Bundle()).maxAdView.visibility)
    }

    @Test
    fun emptyMessageIsNotSent() {
        val chat = chat(Bundle())
        // The input is empty and nothing is attached when send is clicked.
        chat.requireView().findViewById<View>(R.id.sendBtnChat).performClick()
        idle()
        assertTrue(chat.viewModel.chatMessages.isEmpty())
        assertEquals("Please write something or add an attachment.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun regenerateReplacesTheReply() {
        val chat = chat(Bundle())
        send(chat, "Name a red fruit")
        waitFor { chat.viewModel.chatMessages.size == 2 }
        // The first reply is kept by reference because the regenerated one may carry similar text;
        // the wait below compares identity with !==.
        val first = chat.viewModel.chatMessages[1]
        holder(chat, 1).regenerateButton.performClick()
        waitFor { chat.viewModel.chatMessages.size == 2 && chat.viewModel.chatMessages[1] !== first }
        // The regenerated reply must answer the original prompt, not a prompt with the word
        // regenerate added to it.
        assertTrue(chat.viewModel.chatMessages[1].text, chat.viewModel.chatMessages[1].text.contains("regenerate Name a red fruit").not())
        assertTrue(chat.viewModel.chatMessages[1].text.startsWith("You wrote \"Name a red fruit\""))
    }

    @Test
    fun webSearchShowsTheSources() {
        val chat = chat(Bundle())
        val root = chat.requireView()
        // The plus button opens the menu that holds the web search row, which turns web search on
        // before the message is sent.
        root.findViewById<View>(R.id.plusBtn).performClick()
        root.findViewById<View>(R.id.webSearchRow).performClick()
        send(chat, "Who painted the Mona Lisa")
        waitFor { chat.viewModel.chatMessages.size == 2 }
        val sources = holder(chat, 1).sourcesText
        assertEquals(View.VISIBLE, sources.visibility)
        // Each source is listed as "Source N: ..." and the first one names the query.
        assertTrue(sources.text.toString(), sources.text.contains("Source 1: Who painted the Mona Lisa"))
        // After the send, the web search pill is no longer visible.
        assertEquals(View.GONE, root.findViewById<View>(R.id.webSearchPill).visibility)
    }

    @Test
    fun privateChatStoresNothing() {
        val chat = chat(Bundle())
        // Private mode is switched on before sending, so a count of zero means no chat was written
        // to the database.
        chat.requireView().findViewById<View>(R.id.privateModeBtn).performClick()
        send(chat, "Keep this between us")
        waitFor { chat.viewModel.chatMessages.size == 2 }
        assertEquals(0, ChatDatabaseHelper(context).countChats())
    }

    @Test
    fun imageIsCreatedInChat() {
        val chat = chat(Bundle())
        val root = chat.requireView()
        root.findViewById<View>(R.id.createImageBtnChat).performClick()
        send(chat, "a lighthouse at dusk")
        // In image mode the chat holds one message for the created picture, and that message
        // carries its imagePath1.
        waitFor { chat.viewModel.chatMessages.size == 1 }
        val image = chat.viewModel.chatMessages[0].imagePath1!!
        assertTrue(File(image).length() > 0)
        assertEquals(View.VISIBLE, holder(chat, 0).aiImage.visibility)
    }

    @Test
    fun voiceTranscriptIsSentAndTheReplyStreamed() {
        val chat = chat(Bundle())
        // The talk button starts a SpeechRecognizer. Robolectric's shadow records the latest one
        // so the test can push results into it.
        chat.requireView().findViewById<View>(R.id.talkAiBtnChat).performClick()
        idle()
        val results = Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("how tall is Everest"))
        }
        // triggerOnResults hands the recognition list to the app as if spoken, and its first entry
        // becomes the message sent.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
        waitFor { chat.viewModel.chatMessages.size == 2 }
        assertEquals("how tall is Everest", chat.viewModel.chatMessages[0].text)
        assertTrue(chat.viewModel.chatMessages[1].text.startsWith("You wrote \"how tall is Everest\""))
    }

    @Test
    fun documentGalleryPhotoAndCameraShotAreAttachedAndSent() {
        val chat = chat(Bundle())
        val root = chat.requireView()
        // The permission is granted before the click so the picker is launched without a
        // permission prompt. The deliver call after it answers that launch with photo.png.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        root.findViewById<View>(R.id.askWithImgBtnChat).performClick()
        deliver(Intent().setData(TestFiles.uri("photo.png")))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        root.findViewById<View>(R.id.snapSolveBtnChat).performClick()
        idle()
        // The camera launch is only peeked at, not consumed, so the next deliver still finds and
        // answers it.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).peekNextStartedActivityForResult().intent.action)
        deliver(Intent().setData(TestFiles.uri("photo.png")))
        root.findViewById<View>(R.id.uploadDocBtnChat).performClick()
        deliver(Intent().setData(TestFiles.uri("owls.pdf")))
        // The PDF is loaded off the main thread, and its card becomes visible once loading is
        // done.
        waitFor { root.findViewById<View>(R.id.pdfCardChat).visibility == View.VISIBLE }
        root.findViewById<View>(R.id.chipSummarize).performClick()
        waitFor { chat.viewModel.chatMessages.size == 2 }
        val (sent, reply) = chat.viewModel.chatMessages
        assertEquals("owls.pdf", sent.pdfName)
        assertTrue(File(sent.imagePath1!!).exists() && File(sent.imagePath2!!).exists())
        // The reply must include a sentence from the PDF and the count of two images, one from the
        // gallery and one from the camera.
        assertTrue(reply.text, reply.text.contains("Owls hunt at night") && reply.text.contains("and 2 image(s)"))
    }

    @Test
    fun cameraShotReturnedAsAThumbnailIsAttached() {
        val chat = chat(Bundle())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        chat.requireView().findViewById<View>(R.id.snapSolveBtnChat).performClick()
        // A camera app given no output file answers with a small bitmap and no Uri
        deliver(Intent().putExtra("data", android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888)))
        assertEquals(1, chat.selectedImageUris.size)
        // The fragment turns the thumbnail into a file and adds that file's Uri, so the Uri has a
        // path and the file is not empty.
        assertTrue(File(chat.selectedImageUris[0].path!!).length() > 0)
    }

    @Test
    fun outOfImageCreditsABuyerGetsTheTopUp() {
        // An image credit count of 0 stamped with today's date means today's credits are spent.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        context.getSharedPreferences("usage_cache", 0).edit()
            .putString("lastImageReset", today).putInt("dailyImageCredits", 0).commit()
        // isBought in the subs preferences marks a paying user, who gets the top-up sheet instead
        // of the paywall.
        context.getSharedPreferences("subs", 0).edit().putBoolean("isBought", true).commit()
        val chat = chat(Bundle())
        chat.requireView().findViewById<View>(R.id.createImageBtnChat).performClick()
        send(chat, "a lighthouse at dusk")
        idle()
        assertTrue(chat.parentFragmentManager.findFragmentByTag("CreditTopUpBottomSheet") is CreditTopUpBottomSheet)
        // Nothing is sent while credits are out.
        assertTrue(chat.viewModel.chatMessages.isEmpty())
    }

    @Test
    fun outOfImageCreditsAFreeUserGetsThePaywall() {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        context.getSharedPreferences("usage_cache", 0).edit()
            .putString("lastImageReset", today).putInt("dailyImageCredits", 0).commit()
        // The variant is cleared so the free-user paywall lands on creditFrag1, as asserted below.
        com.norrania.gemmy.RemoteConfigLoader::class.java.getDeclaredField("paywallVariant").apply { isAccessible = true }.set(null, null)
        val chat = chat(Bundle())
        chat.requireView().findViewById<View>(R.id.createImageBtnChat).performClick()
        send(chat, "a lighthouse at dusk")
        idle()
        assertEquals(R.id.creditFrag1, activity.navController.currentDestination?.id)
        assertEquals(context.getString(R.string.daily_limit_reached), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    /**
     * send does not idle, so callers follow it with waitFor or idle.
     */
    private fun send(chat: ChatFragment, text: String) {
        chat.input.setText(text)
        chat.requireView().findViewById<View>(R.id.sendBtnChat).performClick()
    }

    /**
     * deliver answers exactly one pending launch, so its calls must follow the same order as the
     * launches. It idles first so a launch posted by the click is recorded, and again afterwards
     * so the result callback runs.
     */
    private fun deliver(data: Intent) {
        idle()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
        idle()
    }

    /**
     * idle runs only what is queued on the main looper; work on background threads still needs
     * waitFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * With args the chat destination is navigated to; with null the fragment already on top is
     * returned. Either way the cast fails if the top fragment is not a ChatFragment.
     */
    private fun chat(args: Bundle? = null): ChatFragment {
        if (args != null) activity.navController.navigate(R.id.navigation_chat, args)
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .childFragmentManager.fragments.last() as ChatFragment
    }

    /**
     * check throws IllegalStateException with "timed out" after ten seconds. The 20 ms sleep gives
     * background threads time to post their results.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * A row that is not laid out gives null, and the cast then throws, so only visible positions
     * can be asked for.
     */
    private fun holder(chat: ChatFragment, position: Int) =
        chat.recycler.findViewHolderForAdapterPosition(position) as MessageViewHolder

    /**
     * A chat that was never stored gives null, which orEmpty turns into an empty list.
     */
    private fun stored(chat: ChatFragment) = ChatDatabaseHelper(context).getChat(chat.viewModel.chatId)?.messages.orEmpty()
}
