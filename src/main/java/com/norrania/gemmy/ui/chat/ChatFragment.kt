/*
 * Runs the chat screen: it wires the message list, input bar, attachment pickers, voice sheet,
 * search bar, model selector and ad banner, then hands each send to ChatUiState for streaming,
 * image generation and storage. The ChatViewModel keeps the message list and chat id across view
 * rebuilds, while fields such as selectedImageUris, pdfText and the attachment flags describe the
 * draft that runGemini reads when sending. Text sends spend CreditManager credits, and image
 * generation spends daily, then top-up, image credits from the "usage_cache" preferences.
 * onViewCreated must run first, since it assigns the database helper, preferences and views that
 * the other methods use.
 */
package com.norrania.gemmy.ui.chat

import app.chats.insertMessage
import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.speech.tts.TextToSpeech
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazon.aps.ads.model.ApsAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import app.remote.TaggedDispatcher
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.adapter.MessageAdapter
import com.norrania.gemmy.adapter.RecentPhotosAdapter
import com.norrania.gemmy.api.TextProviderRouter
import com.norrania.gemmy.api.tts.CloudTtsClient
import com.norrania.gemmy.data.CreditManager
import com.norrania.gemmy.data.Messages
import com.norrania.gemmy.services.PurchaseStatus
import com.norrania.gemmy.services.UsageService
import com.norrania.gemmy.ui.credits.CreditTopUpBottomSheet
import app.chats.ChatDatabaseHelper
import app.host.ChatHost
import app.latex.ChatUiState
import app.latex.GroundingSourcesJson
import app.latex.ImageDownloader
import app.latex.LatexCommandCleaner
import app.latex.LatexEnvironmentFixer
import app.latex.LatexSpacingNormalizer
import app.latex.MathDelimiterConverter
import app.listeners.PhotoResultListener
import app.media.MediaSelectionListener
import app.viewmodel.ChatViewModel
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Acts as ChatHost for ChatUiState and MessageActionHandler, as the revenue listener of the banner
 * ad, and as the receiver of photo picks from the recent-photos strip and from photo results. Most
 * public fields are left non-private because ChatUiState, built with this fragment, reads and
 * writes them during streaming and generation.
 */
class ChatFragment : Fragment(), ChatHost, MaxAdRevenueListener, MediaSelectionListener,
    PhotoResultListener {

    /**
     * Assigned in onCreate from a provider scoped to this fragment, so the message list and chat
     * id outlive view destruction and are reused when onViewCreated runs again.
     */
    lateinit var viewModel: ChatViewModel
    /**
     * Mirrors viewModel.chatId for code that reads the fragment directly; onViewCreated copies it
     * from the view model, and runGemini updates both when a new chat row is inserted.
     */
    var chatId: Long = 0L

    /**
     * Set in onViewCreated from a string resource and used as the opening prompt of the voice
     * sheet; processTranscription also compares transcriptions against it so the echoed prompt is
     * not added as a user message.
     */
    private lateinit var initialPrompt: String

    /**
     * Rebuilt in onViewCreated and again on every startVoiceInput call, so stop and shutdown
     * checks elsewhere act on whichever engine was created last.
     */
    lateinit var textToSpeech: TextToSpeech

    /**
     * True while a document is attached; it keeps the image area visible when both images are
     * removed, and it lets the send button enable with an empty text field.
     */
    var hasPdfAttached: Boolean = false
    /**
     * Null when the model selector is hidden; otherwise it holds the flash or pro model id that
     * was picked in setupModelSelector's popup.
     */
    var selectedModelId: String? = null
    var modelSelectorEnabled = false

    var isPanelOpen = false

    /**
     * Set true when the web search pill is shown and false when the pill is removed.
     */
    var isScrolledToBottom = false

    lateinit var voiceInputBottomSheet: VoiceInputBottomSheet
    lateinit var maxAdView: MaxAdView

    /**
     * Turned on by runGemini before a user message is inserted; the adapter observer in
     * onViewCreated then scrolls the outer scroll view to the bottom on every insert.
     */
    var shouldAutoScroll = false

    lateinit var input: TextInputEditText
    lateinit var recycler: RecyclerView
    lateinit var sendMsgBtn: LinearLayout
    lateinit var sendMsgChat: ImageView
    lateinit var loadMsgChat: LinearLayout

    lateinit var textProviderRouter: TextProviderRouter
    var recentPhotosAdapter: RecentPhotosAdapter? = null

    /**
     * Both are cleared together by clearScrollCallbacks, which removes the pending runnable from
     * the handler before dropping the references.
     */
    var typingHandler: Handler? = null
    var typingRunnable: Runnable? = null
    /**
     * Cancelled and nulled by stopGeneration, so assigning a new streaming job here is what makes
     * it stoppable from the stop button, user speech or onStop.
     */
    var streamJob: Job? = null
    var lastContentHeight: Int = 0

    var stableHeightChecks: Int = 0

    /**
     * Hold the extracted text and display name of the attached document; the file picker callback
     * fills them and the remove button on the document card clears both.
     */
    var pdfText = ""
    var pdfName = ""

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    var messageAdapter: MessageAdapter? = null

    /**
     * Each pair is (index into viewModel.chatMessages, character offset of the match in that
     * message's text), rebuilt from scratch each time the search text changes.
     */
    val searchMatches = ArrayList<Pair<Int, Int>>()

    /**
     * -1 means no match is selected; otherwise it is a 0-based index into searchMatches, which the
     * up and down buttons wrap around.
     */
    var searchIndex = -1

    lateinit var preferences: SharedPreferences
    lateinit var dbHelper: ChatDatabaseHelper
    lateinit var creditManager: CreditManager
    var hasImageAttachments = false

    /**
     * Marked volatile because it is written while a response streams and read by
     * processTranscription on the main thread, so the busy check sees the latest value.
     */
    @Volatile
    var isStreaming: Boolean = false
        set(value) {
            field = value
        }

    private val deviceLocale: Locale = Locale.getDefault()

    /**
     * Created on first use with this fragment as its host; it must not be touched before the
     * fragment has a context, because many of its calls go back through the fragment.
     */
    val uiState: ChatUiState by lazy {
        ChatUiState(this)
    }

    /**
     * Holds the action waiting on the notification permission; the launcher runs it only when the
     * permission is granted and clears it in both cases, so a later grant never replays an old
     * action.
     */
    var pendingPermissionAction: (() -> Unit)? = null
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) pendingPermissionAction?.invoke()
            pendingPermissionAction = null
        }

    /**
     * Request code for the audio permission asked through the older requestPermissions API;
     * onRequestPermissionsResult matches on it.
     */
    private val RECORD_AUDIO_REQUEST_CODE = 25
    /**
     * The draft's image attachments, in display order: index 0 feeds the first preview card and
     * index 1 the second. The pickers and onPhotosSelected keep it at two or fewer.
     */
    val selectedImageUris = ArrayList<Uri>()

    /**
     * On grant it opens the system photo picker limited to images; on denial it only shows a toast
     * and nothing is attached.
     */
    val storagePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                mediaPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.permission_required),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    /**
     * On grant it starts the camera through the older startActivityForResult with request code 1,
     * which onActivityResult picks up; if no app can handle the capture intent, a toast is shown
     * instead of a crash.
     */
    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                try {
                    @Suppress("DEPRECATION")
                    startActivityForResult(cameraIntent, 1)
                } catch (e: Exception) {
                    Toast.makeText(requireActivity(), "No camera app found", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.camera_permission_required),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    /**
     * The picker contract itself is limited to two items. When any come back, the previous
     * selection is replaced rather than extended; more than two would keep only the first two and
     * show a toast. Cancelling yields an empty list and leaves the current selection untouched.
     */
    val mediaPickerLauncher =
        registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(2)) { uris: List<Uri> ->
            if (uris.isNotEmpty()) {
                selectedImageUris.clear()
                if (uris.size > 2) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.max_2_photos_allowed),
                        Toast.LENGTH_SHORT
                    ).show()
                    selectedImageUris.addAll(uris.take(2))
                } else {
                    selectedImageUris.addAll(uris)
                }
                refreshImagePreviews()
            }
        }

    /**
     * The document's name is read on the main thread, while the text extraction suspends inside
     * the view's lifecycle scope, so the card is shown only once the text is ready and nothing
     * happens if the view is destroyed first.
     */
    val filePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data
            if (result.resultCode == Activity.RESULT_OK && uri != null) {
                pdfName = getFileName(uri)
                viewLifecycleOwner.lifecycleScope.launch {
                    pdfText = extractTextFromUri(requireContext(), uri)
                    showPdfAttachment()
                }
            }
        }

    /**
     * Bound to the looper of the thread that builds the fragment; onTypingStarted posts the shared
     * scroll runnable through it.
     */
    val mainHandler = Handler()
    /**
     * Kept as one instance so it can be posted repeatedly; it looks the scroll view up at run time
     * and does nothing once the view is gone.
     */
    private val scrollToBottomRunnable = Runnable {
        view?.findViewById<NestedScrollView>(R.id.chatNSV)?.fullScroll(View.FOCUS_DOWN)
    }

    /**
     * Runs when the engine finishes binding. Example: a device set to de_DE fails all three checks
     * and gets Locale.ENGLISH, while en_IN or fr_GB gets Locale.US. A failed init only shows a
     * toast, and the engine stays assigned.
     */
    private val ttsInitListener =
        TextToSpeech.OnInitListener { status: Int ->
            if (status == TextToSpeech.SUCCESS) {
                val isEnglish = deviceLocale.language == "en" || deviceLocale.country == "US" || deviceLocale.country == "GB"
                textToSpeech.language = if (isEnglish) Locale.US else Locale.ENGLISH
            } else {
                Toast.makeText(requireContext(), getString(R.string.tts_failed_init), Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Shows a placeholder bubble right away, then generates in the background under the same
     * random id so ChatUiState can replace that bubble with the result. The placeholder is posted
     * to the UI thread, because callers may be on a background thread.
     */
    fun handleImageGeneration(
        userText: String,
        extraContext: String,
        prompt: String,
        imageUris: List<Uri>?,
        recycler: RecyclerView
    ) {
        val messageId = Random().nextLong()
        activity?.runOnUiThread {
            uiState.addImagePlaceholder(messageId, userText, imageUris, recycler)
        }
        val configs = RemoteConfigLoader.loadConfigs(requireContext())
        val firstConfig = configs?.firstOrNull()
        // Only the first remote config entry is used; with no config at all the provider falls
        // back to "gemini_api", but useGeminiApi is still false because firstConfig is null.
        // Example: provider "openrouter" gives false even if the config enables the Gemini API.
        val provider = firstConfig?.imageProvider ?: "gemini_api"
        val useGeminiApi = if (provider != "openrouter" && provider != "eachlabs" && firstConfig != null) {
            firstConfig.isGeminiApiEnabled()
        } else {
            false
        }
        Log.d("ChatFragment", "Image generation: provider=$provider, useGeminiApi=$useGeminiApi")
        // Runs on the IO dispatcher in the fragment's own lifecycle scope rather than the view's,
        // so generation continues if the view is destroyed while the fragment lives.
        lifecycleScope.launch(Dispatchers.IO) {
            uiState.generateImageForMessage(useGeminiApi, prompt, firstConfig, extraContext, imageUris, messageId, recycler)
        }
    }

    /**
     * Gives back one image credit after a failed generation, returning it to the daily pool while
     * that pool is below the grant and to the top-up pool otherwise. Example: grant 5 with daily
     * at 5 puts the credit into top-up. Any failure is only logged.
     */
    fun refundImageCredit() {
        try {
            val usagePrefs = requireContext().getSharedPreferences("usage_cache", Context.MODE_PRIVATE)
            val grant = UsageService.getImageCreditGrant(requireContext())
            var dailyCredits = usagePrefs.getInt("dailyImageCredits", 0)
            var topUpCredits = usagePrefs.getInt("topUpImageCredits", 0)
            if (dailyCredits < grant) {
                dailyCredits++
                usagePrefs.edit().putInt("dailyImageCredits", dailyCredits).apply()
                Log.d("USAGE_LIMITS", "Refunded 1 daily image credit (now: $dailyCredits)")
            } else {
                topUpCredits++
                usagePrefs.edit().putInt("topUpImageCredits", topUpCredits).apply()
                Log.d("USAGE_LIMITS", "Refunded 1 top-up image credit (now: $topUpCredits)")
            }
            // The remote sync runs after the local write has been queued, so a failed sync leaves
            // the local refund in place.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                uiState.syncImageCreditRefund()
            }
        } catch (e: Exception) {
            Log.e("USAGE_LIMITS", "Failed to refund image credit", e)
        }
    }

    /**
     * Delegates to ChatUiState on the IO dispatcher within the view's lifecycle, so a regeneration
     * in progress is cancelled when the view is destroyed.
     */
    fun regen(chatMessages: ArrayList<Messages>, recycler: RecyclerView, message: Messages, isTalkScreen: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            uiState.regenerate(isTalkScreen, message, chatMessages, recycler)
        }
    }

    /**
     * Builds the share intent off the caller's stack inside the view's lifecycle scope; the
     * callback runs only when ChatUiState returns a non-null intent, so a failed build is silent
     * here.
     */
    fun shareFileFromBlock(
        filename: String,
        fileExt: String,
        rawContent: String,
        onShareReady: (Intent) -> Unit
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            val shareIntent = uiState.createShareIntent(filename, fileExt, rawContent)
            if (shareIntent != null) {
                onShareReady(shareIntent)
            }
        }
    }

    /**
     * Below API 33 there is no runtime notification permission, so the download starts at once.
     * Otherwise it starts at once if the permission is already held, or it waits for the launcher
     * result, which runs the saved action only on a grant.
     */
    fun downloadImageWithPermission(downloader: ImageDownloader, url: String, fileName: String) {
        val action: () -> Unit = { downloader.download(requireContext(), url, fileName) }
        if (Build.VERSION.SDK_INT < 33) {
            action()
            return
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            action()
            return
        }
        pendingPermissionAction = action
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Picks a power-of-two sample size for BitmapFactory, keeping both halved sides at least 1024.
     * Example: 4000x3000 halves to 2000x1500, the loop doubles once to 2, then 2000/2 falls below
     * 1024, giving 2. For 5000x5000, 2500 → 1250 → 625 gives 4. Anything within 1024x1024 returns
     * 1.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options): Int {
        val (height, width) = Pair(options.outHeight, options.outWidth)
        var inSampleSize = 1
        if (height <= 1024 && width <= 1024) {
            return 1
        }
        val halfHeight = height / 2
        val halfWidth = width / 2
        while (halfHeight / inSampleSize >= 1024 && halfWidth / inSampleSize >= 1024) {
            inSampleSize *= 2
        }
        return inSampleSize
    }

    /**
     * The ampersand is replaced first; doing it later would turn the ampersands of the new "&lt;"
     * and "&gt;" into "&amp;lt;".
     */
    fun escapeHtml(text: String): String {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    }

    /**
     * Returns the first installed speech engine whose package name contains "google" in any case,
     * or null, in which case callers fall back to the system default engine.
     */
    fun findGoogleTtsPackage(context: Context): String? {
        val services = context.packageManager
            .queryIntentServices(Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0)
        for (info in services) {
            val packageName = info.serviceInfo.packageName
            if (packageName.contains("google", ignoreCase = true)) {
                return packageName
            }
        }
        return null
    }

    /**
     * Copies the content behind a URI into the app's files directory under its display name and
     * returns that path. The path is returned even when the copy throws, in which case the file
     * may be partial or missing.
     */
    fun getFilePath(context: Context, uri: Uri): String? {
        val cursor = context.contentResolver.query(uri, null, null, null, null) ?: return null
        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        cursor.moveToFirst()
        val name = cursor.getString(nameIndex)
        // Only the last path segment is used so the copy stays inside the files directory
        val file = File(context.filesDir, File(name).name)
        try {
            val inputStream = context.contentResolver.openInputStream(uri)!!
            val outputStream = FileOutputStream(file)
            // available() may report 0, which would make read() return 0 forever
            val bufferSize = minOf(inputStream.available(), 1048576).coerceAtLeast(8192)
            val buffer = ByteArray(bufferSize)
            while (true) {
                val read = inputStream.read(buffer)
                if (read == -1) {
                    break
                }
                outputStream.write(buffer, 0, read)
            }
            inputStream.close()
            outputStream.close()
            cursor.close()
        } catch (e: Exception) {
            Log.e("getFilePath", e.message ?: "Unknown error")
        }
        return file.path
    }

    /**
     * Applies four LaTeX passes in a fixed order, each feeding its text into the next: delimiter
     * conversion, command cleanup, environment fixes, then spacing normalization.
     */
    fun formatLatex(text: String): String {
        return LatexSpacingNormalizer.process(
            LatexEnvironmentFixer.process(
                LatexCommandCleaner.process(
                    MathDelimiterConverter.process(text).text
                ).text
            ).text
        ).text
    }

    /**
     * Escapes the text first so the tags added here are not escaped. Bold runs before italic, and
     * the italic pattern's lookarounds skip asterisks that sit next to another asterisk. Example:
     * "**a** *b*" becomes "<strong>a</strong> <em>b</em>". Each pattern is non-greedy and only
     * matches within a line.
     */
    fun formatInlineMarkdown(text: String): String {
        var result = escapeHtml(text)
        result = Regex("\\*\\*(.+?)\\*\\*").replace(result, "<strong>\$1</strong>")
        result = Regex("(?<!\\*)\\*(?!\\*)(.+?)(?<!\\*)\\*(?!\\*)").replace(result, "<em>\$1</em>")
        result = Regex("~~(.+?)~~").replace(result, "<del>\$1</del>")
        result = Regex("`(.+?)`").replace(result, "<code class='inline'>\$1</code>")
        return result
    }

    /**
     * Converts Markdown to HTML line by line with an index, so table and list handlers can consume
     * several lines and then skip the shared increment with continue. Lines inside fenced code are
     * only escaped. An unclosed fence is closed at the end so the output stays balanced.
     */
    fun markdownToHtml(markdown: String): String {
        val lines = markdown.split("\n")
        val html = StringBuilder()
        var i = 0
        var inCodeBlock = false
        while (i < lines.size) {
            val line = lines[i]
            if (line.trim().startsWith("```")) {
                if (inCodeBlock) {
                    html.append("</code></pre>")
                } else {
                    html.append("<pre><code>")
                }
                inCodeBlock = !inCodeBlock
            } else if (inCodeBlock) {
                html.append(escapeHtml(line))
                html.append("\n")
            } else {
                val trimmed = line.trim()
                if (trimmed.startsWith("|")) {
                    val next = i + 1
                    // A table needs a pipe row followed by a separator row made only of pipes,
                    // spaces, colons and dashes, such as "|---|:--:|". Without it, the pipe line
                    // falls through and is treated as a paragraph.
                    if (next < lines.size && Regex("^\\|[\\s:\\-|]+\\|\\s*$").matches(lines[next].trim())) {
                        html.append("<table><thead><tr>")
                        for (cell in parseTableRow(line)) {
                            html.append("<th>")
                            html.append(formatInlineMarkdown(cell))
                            html.append("</th>")
                        }
                        html.append("</tr></thead><tbody>")
                        // Skips the header and separator rows; body rows continue until the first
                        // line that does not start with a pipe.
                        i += 2
                        while (i < lines.size && lines[i].trim().startsWith("|")) {
                            html.append("<tr>")
                            for (cell in parseTableRow(lines[i])) {
                                html.append("<td>")
                                html.append(formatInlineMarkdown(cell))
                                html.append("</td>")
                            }
                            html.append("</tr>")
                            i++
                        }
                        html.append("</tbody></table>")
                        continue
                    }
                }
                // Headings are checked from "### " down to "# ", because "### x" also starts with
                // "#" but not with "# ", and each prefix needs its trailing space.
                if (trimmed.startsWith("### ")) {
                    html.append("<h3>")
                    html.append(formatInlineMarkdown(trimmed.removePrefix("### ")))
                    html.append("</h3>")
                } else if (trimmed.startsWith("## ")) {
                    html.append("<h2>")
                    html.append(formatInlineMarkdown(trimmed.removePrefix("## ")))
                    html.append("</h2>")
                } else if (trimmed.startsWith("# ")) {
                    html.append("<h1>")
                    html.append(formatInlineMarkdown(trimmed.removePrefix("# ")))
                    html.append("</h1>")
                } else {
                    // Consecutive "- " or "* " lines become one list. drop(2) removes the marker
                    // and its space from the trimmed item, so indented items join the same flat
                    // list.
                    if (trimmed.startsWith("- ") || trimmed.startsWith("* ")) {
                        html.append("<ul>")
                        while (i < lines.size) {
                            val item = lines[i].trim()
                            if (!item.startsWith("- ") && !item.startsWith("* ")) {
                                break
                            }
                            html.append("<li>")
                            html.append(formatInlineMarkdown(item.drop(2)))
                            html.append("</li>")
                            i++
                        }
                        html.append("</ul>")
                        continue
                    }
                    // Numbered items such as "3. text" are grouped the same way; the source number
                    // is dropped, so "3." and "7." both become ordered items that the renderer
                    // numbers itself.
                    if (Regex("^\\d+\\.\\s+.*").matches(trimmed)) {
                        html.append("<ol>")
                        while (i < lines.size && Regex("^\\d+\\.\\s+.*").matches(lines[i].trim())) {
                            val item = lines[i].trim()
                            val content = Regex("^\\d+\\.\\s+").replace(item, "")
                            html.append("<li>")
                            html.append(formatInlineMarkdown(content))
                            html.append("</li>")
                            i++
                        }
                        html.append("</ol>")
                        continue
                    }
                    if (trimmed.startsWith("> ")) {
                        html.append("<blockquote>")
                        html.append(formatInlineMarkdown(trimmed.removePrefix("> ")))
                        html.append("</blockquote>")
                    } else if (!trimmed.startsWith("---") && !trimmed.startsWith("***")) {
                        if (trimmed.isBlank()) {
                            html.append("<br>")
                        } else {
                            html.append("<p>")
                            html.append(formatInlineMarkdown(line))
                            html.append("</p>")
                        }
                    } else {
                        html.append("<hr>")
                    }
                }
            }
            i++
        }
        if (inCodeBlock) {
            html.append("</code></pre>")
        }
        return html.toString()
    }

    /**
     * Strips one outer pipe on each side and trims each cell. Example: "| a || b |" gives ["a",
     * "", "b"], so empty cells keep their column position.
     */
    fun parseTableRow(row: String): ArrayList<String> {
        val cells = row.trim().removePrefix("|").removeSuffix("|").split("|")
        val result = ArrayList<String>(cells.size)
        for (cell in cells) {
            result.add(cell.trim())
        }
        return result
    }

    /**
     * Switches the attachment area to document mode: the document card is shown, both image cards
     * are hidden, shortcuts give way to the file suggestion chips, and the remove button is
     * rebound on every call.
     */
    fun showPdfAttachment() {
        val imagesLayout = view?.findViewById<ConstraintLayout>(R.id.imagesView)
        val pdfCard = view?.findViewById<CardView>(R.id.pdfCardChat)
        val pdfNameText = view?.findViewById<TextView>(R.id.pdfChat)
        val removePdf = view?.findViewById<ImageView>(R.id.removepdfChat)
        val card1 = view?.findViewById<CardView>(R.id.image1CardChat)
        val card2 = view?.findViewById<CardView>(R.id.image2CardChat)

        imagesLayout?.visibility = View.VISIBLE
        pdfCard?.visibility = View.VISIBLE
        card1?.visibility = View.GONE
        card2?.visibility = View.GONE
        pdfNameText?.text = pdfName
        hasPdfAttached = true
        view?.findViewById<HorizontalScrollView>(R.id.scrollShortcuts)?.visibility = View.GONE
        view?.findViewById<HorizontalScrollView>(R.id.fileSuggestionChips)?.visibility = View.VISIBLE
        scheduleScrollToBottom()
        // Removing the document keeps the attachment area open when images are still selected;
        // only the document state and chips are cleared.
        removePdf?.setOnClickListener {
            pdfCard?.visibility = View.GONE
            pdfName = ""
            pdfText = ""
            hasPdfAttached = false
            if (selectedImageUris.isEmpty()) {
                imagesLayout?.visibility = View.GONE
            }
            hideFileSuggestionChips()
        }
    }

    /**
     * Uses the provider's display name for content URIs; otherwise, or when no name is found, it
     * takes the last segment of the URI path. Example: "/storage/docs/report.pdf" gives
     * "report.pdf". The path fallback throws if the URI has no path.
     */
    fun getFileName(uri: Uri): String {
        var name: String? = null
        if (uri.scheme == "content") {
            val cursor = requireContext().contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    name = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
        }
        val resolved = name
        if (resolved == null) {
            var path = uri.path!!
            val cut = path.lastIndexOf('/')
            if (cut != -1) {
                path = path.substring(cut + 1)
            }
            return path
        }
        return resolved
    }

    /**
     * Adds a message to the in-memory list and, unless private mode is on, to the database; the
     * adapter is notified on the UI thread because callers may be off it. The list and adapter
     * share the same instance, so the notify index is its last position.
     */
    fun appendMessage(content: String, imagePaths: List<Uri>?, isSender: Boolean) {
        val newMessageObj = Messages(
            Random().nextLong(), chatId, content,
            null, null, null, isSender, false, false, extraImagePaths = GroundingSourcesJson.toJson(imagePaths)
        )

        viewModel.chatMessages.add(newMessageObj)

        if (!viewModel.isPrivateMode) {
            dbHelper.insertMessage(chatId, content, isSentByUser = isSender, extraImagePaths = GroundingSourcesJson.toJson(imagePaths))
        }

        activity?.runOnUiThread {
            messageAdapter?.notifyItemInserted(viewModel.chatMessages.size - 1)
            scheduleScrollToBottom()
        }
    }

    /**
     * Starts three endless bounce animations, staggered by 0, 250 and 350 ms, each moving a dot 20
     * pixels up and back over 500 ms. The delayed ones look the dots up when they run and skip
     * them if the view is gone.
     */
    fun startDotAnimation() {
        val dot = view?.findViewById<ImageView>(R.id.dot1)

        val animator = ObjectAnimator.ofFloat(dot, "translationY", -20f).apply {
            duration = 500
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
        }
        animator.start()
        Handler().postDelayed({
            view?.findViewById<ImageView>(R.id.dot2)?.let { dot2 ->
                ObjectAnimator.ofFloat(dot2, "translationY", -20f).apply {
                    duration = 500
                    repeatMode = ObjectAnimator.REVERSE
                    repeatCount = ObjectAnimator.INFINITE
                }.start()
            }
        }, 250)
        Handler().postDelayed({
            view?.findViewById<ImageView>(R.id.dot3)?.let { dot3 ->
                ObjectAnimator.ofFloat(dot3, "translationY", -20f).apply {
                    duration = 500
                    repeatMode = ObjectAnimator.REVERSE
                    repeatCount = ObjectAnimator.INFINITE
                }.start()
            }
        }, 350)
    }

    /**
     * Returns whether one image credit could be spent, and spends it. Test accounts always pass.
     * On a new local day, or when a grant is flagged as pending, the daily count is reset to the
     * grant, discarding any leftover daily credits. Daily credits are spent before top-up credits,
     * and each spend is synced in the background.
     */
    fun checkImageCredit(context: Context): Boolean {
        if (PurchaseStatus.isTestAccount()) {
            Log.d("USAGE_LIMITS", "Test account - bypassing image credit limit")
            return true
        }
        val usagePrefs = context.getSharedPreferences("usage_cache", 0)
        val subsPrefs = context.getSharedPreferences("subs", 0)
        // The date is formatted in the device's default time zone, so the daily reset happens at
        // local midnight.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val lastReset = usagePrefs.getString("lastImageReset", "")
        var dailyCredits = usagePrefs.getInt("dailyImageCredits", 0)
        val topUpCredits = usagePrefs.getInt("topUpImageCredits", 0)
        val isBought = subsPrefs.getBoolean("isBought", false)
        val isPro = isBought || subsPrefs.getBoolean("isBoughtFromWeb", false)
        val grant = UsageService.getImageCreditGrant(requireContext())
        Log.d(
            "USAGE_LIMITS",
            "ChatFragment image credit check: daily=$dailyCredits, topUp=$topUpCredits, grant=$grant, isPro=$isPro"
        )
        val needsGrant = usagePrefs.getBoolean("needsImageCreditGrant", false)
        val sameDay = today == lastReset
        val isNewDay = !sameDay
        if (!sameDay || needsGrant) {
            usagePrefs.edit().putString("lastImageReset", today).putInt("dailyImageCredits", grant)
                .putBoolean("needsImageCreditGrant", false).apply()
            Log.d("USAGE_LIMITS", "Credit grant: $grant daily credits (newDay=$isNewDay, initialGrant=$needsGrant)")
            dailyCredits = grant
        }
        // Example: daily 0 and top-up 3 skips this branch, and the next one stores 2 and approves.
        if (dailyCredits > 0) {
            val remaining = dailyCredits - 1
            usagePrefs.edit().putInt("dailyImageCredits", remaining).apply()
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                uiState.syncImageCreditDeduction(usagePrefs, today, true)
            }
            Log.d("USAGE_LIMITS", "Image credit approved (daily). Remaining: $remaining")
            return true
        }
        if (topUpCredits > 0) {
            val remaining = topUpCredits - 1
            usagePrefs.edit().putInt("topUpImageCredits", remaining).apply()
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                uiState.syncImageCreditDeduction(usagePrefs, today, false)
            }
            Log.d("USAGE_LIMITS", "Image credit approved (top-up). Remaining: $remaining")
            return true
        }
        Log.d("USAGE_LIMITS", "Image credit denied - no credits available")
        // Paying users with no credits left get the top-up sheet, and the rest are sent to the
        // paywall screen chosen below.
        if (isPro) {
            CreditTopUpBottomSheet().show(parentFragmentManager, "CreditTopUpBottomSheet")
            Toast.makeText(requireContext(), getString(R.string.no_daily_credits), Toast.LENGTH_SHORT).show()
            return false
        }
        // Maps the remote paywall variant to an action id suffix: "p2", "p3" and "p5" map to 2, 3
        // and 5, and anything else maps to 1. The action is looked up by name, so a missing
        // resource gives 0 and no navigation.
        val creditVariant = when (RemoteConfigLoader.getPaywallVariant(requireActivity())) {
            "p2" -> 2
            "p3" -> 3
            "p5" -> 5
            else -> 1
        }
        val actionId = resources.getIdentifier(
            "action_navigation_chat_to_navigation_credit$creditVariant",
            "id",
            requireContext().packageName
        )
        // Navigates only while the fragment is attached and the chat screen is the current
        // destination; the toast shows either way.
        if (actionId != 0 && isAdded) {
            if (findNavController().currentDestination?.id == R.id.navigation_chat) {
                RemoteConfigLoader.navigateTo(findNavController(), actionId)
            }
        }
        Toast.makeText(requireContext(), getString(R.string.daily_limit_reached), Toast.LENGTH_LONG).show()
        return false
    }

    /**
     * Only hides the image cards and clears the flag; the selected URIs and the surrounding layout
     * are handled by refreshImagePreviews.
     */
    fun hideImagePreviews() {
        hasImageAttachments = false
        view?.findViewById<CardView>(R.id.image1CardChat)?.visibility = View.GONE
        view?.findViewById<CardView>(R.id.image2CardChat)?.visibility = View.GONE
    }

    /**
     * Shows nothing when the network is available. Retry calls this method again, so the dialog
     * reappears for as long as the device stays offline.
     */
    fun showNoInternetDialog() {
        if (!MainActivity.isNetworkAvailable(requireContext())) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setIcon(R.mipmap.ic_launcher_background)
            builder.setTitle("Gemini")
            builder.setMessage(getString(R.string.check_internet_connection))
            builder.setPositiveButton(getString(R.string.retry)) { _, _ ->
                showNoInternetDialog()
            }
            builder.setNegativeButton(getString(R.string.close)) { dialog, _ ->
                dialog.dismiss()
            }
            builder.show()
        }
    }

    /**
     * Redraws the preview cards from selectedImageUris and rebinds the remove buttons. With no
     * images, the attachment area stays open only while a document is attached. With one image,
     * only the first card shows; with two, both show. A failed image load hides that card.
     */
    fun refreshImagePreviews() {
        val imagesLayout =
            view?.findViewById<ConstraintLayout>(R.id.imagesView)
        val card1 = view?.findViewById<CardView>(R.id.image1CardChat)
        val card2 = view?.findViewById<CardView>(R.id.image2CardChat)
        val img1 = view?.findViewById<ImageView>(R.id.image1Chat)
        val img2 = view?.findViewById<ImageView>(R.id.image2Chat)
        val remove1 = view?.findViewById<ImageView>(R.id.remove1Chat)
        val remove2 = view?.findViewById<ImageView>(R.id.remove2Chat)

        if (selectedImageUris.isEmpty()) {
            hideImagePreviews()
            if (!hasPdfAttached) {
                imagesLayout?.visibility = View.GONE
                hideFileSuggestionChips()
            }
        } else {
            imagesLayout?.visibility = View.VISIBLE
            view?.findViewById<HorizontalScrollView>(R.id.scrollShortcuts)?.visibility = View.GONE
            if (!hasPdfAttached) {
                hideFileSuggestionChips()
            }
            hasImageAttachments = true

            if (selectedImageUris.size >= 1) {
                card1?.visibility = View.VISIBLE
                try {
                    Glide.with(this)
                        .load(selectedImageUris[0])
                        .into(img1!!)
                } catch (e: Exception) {
                    Log.e("ChatFragment", "Failed to load image 1", e)
                    card1?.visibility = View.GONE
                }
            } else {
                card1?.visibility = View.GONE
            }

            if (selectedImageUris.size == 2) {
                card2?.visibility = View.VISIBLE
                try {
                    Glide.with(this)
                        .load(selectedImageUris[1])
                        .into(img2!!)
                } catch (e: Exception) {
                    Log.e("ChatFragment", "Failed to load image 2", e)
                    card2?.visibility = View.GONE
                }
            } else {
                card2?.visibility = View.GONE
            }

            scheduleScrollToBottom()

            // Removing the first image shifts the second into index 0, so the redraw then shows it
            // in the first card.
            remove1?.setOnClickListener {
                if (selectedImageUris.isNotEmpty()) {
                    selectedImageUris.removeAt(0)
                    refreshImagePreviews()
                }
            }
            remove2?.setOnClickListener {
                if (selectedImageUris.size >= 2) {
                    selectedImageUris.removeAt(1)
                    refreshImagePreviews()
                }
            }
        }
    }

    /**
     * Renders each page of a PDF to a bitmap at the page's own size and runs text recognition on
     * it page by page, adding a newline after each page. If a page fails, the text gathered so far
     * is returned, and a toast is shown on the main thread.
     */
    suspend fun extractOcrPdfText(context: Context, uri: Uri): String {
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        val result = StringBuilder()
        try {
            context.contentResolver.openFileDescriptor(uri, "r")?.use { descriptor ->
                val renderer = PdfRenderer(descriptor)
                val pageCount = renderer.pageCount
                for (pageIndex in 0 until pageCount) {
                    val page = renderer.openPage(pageIndex)
                    val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    page.close()
                    val image = InputImage.fromBitmap(bitmap, 0)
                    // Each page is awaited before the next one is rendered, so only one page
                    // bitmap is in flight at a time.
                    val text = recognizer.process(image).await()
                    result.append(text.text)
                    result.append("\n")
                }
                renderer.close()
            }
        } catch (e: Exception) {
            Log.e("MLKitPdf", "Error processing PDF with ML Kit", e)
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Failed to process PDF.", Toast.LENGTH_SHORT).show()
            }
        }
        return result.toString()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val uris = ArrayList<Uri>()
            val filePaths = ArrayList<String>()
            val clipData = data.clipData
            val currentImages = selectedImageUris

            if (clipData != null) {
                val count = min(clipData.itemCount, 3)
                for (i in 0 until count) {
                    val uri = clipData.getItemAt(i).uri
                    filePaths += data.data?.path.toString()
                    uris.add(uri)
                    currentImages.add(uri)
                    refreshImagePreviews()
                }
            } else {
                data.data?.let { uri ->
                    filePaths += data.data?.path.toString()
                    uris.add(uri)
                    currentImages.add(uri)
                    refreshImagePreviews()
                }
                // When the camera returns no URI, the thumbnail bitmap is saved as a JPEG at
                // quality 100 in the files directory under a timestamped name, and its file URI is
                // attached.
                if (data.data == null) {
                    (data.extras?.get("data") as? Bitmap)?.let { bitmap ->
                        val file = File(requireContext().filesDir, "camera_${System.currentTimeMillis()}.jpg")
                        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                        val uri = Uri.fromFile(file)
                        uris.add(uri)
                        currentImages.add(uri)
                        refreshImagePreviews()
                    }
                }
            }

            if (uris.size > 2) {
                Toast.makeText(requireActivity(), getString(R.string.max_2_photos_allowed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Delays the scroll 150 ms so layout changes made just before the call are measured first;
     * once the view is gone, the post does nothing.
     */
    fun scheduleScrollToBottom() {
        Handler(Looper.getMainLooper()).postDelayed({
            view?.findViewById<NestedScrollView>(R.id.chatNSV)?.fullScroll(View.FOCUS_DOWN)
        }, 150)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the view model is kept through configuration changes and
        // cleared when the fragment is finally destroyed.
        viewModel = ViewModelProvider(this)[ChatViewModel::class.java]
    }

    /**
     * Same provider rule as handleImageGeneration, but no placeholder is added here;
     * ChatUiState.generateImage handles the whole message. It runs on the IO dispatcher in the
     * fragment's lifecycle scope.
     */
    fun generateImageDirectly(
        prompt: String,
        uris: List<Uri>?,
        recycler: RecyclerView,
        extraContext: String,
    ) {
        val configs = RemoteConfigLoader.loadConfigs(requireContext())
        val firstConfig = configs?.firstOrNull()
        val provider = firstConfig?.imageProvider ?: "gemini_api"
        val useGeminiApi = if (provider != "openrouter" && provider != "eachlabs" && firstConfig != null) {
            firstConfig.isGeminiApiEnabled()
        } else {
            false
        }
        lifecycleScope.launch(Dispatchers.IO) {
            uiState.generateImage(useGeminiApi, prompt, firstConfig, extraContext, uris, recycler)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Hides the activity's bottom navigation while the chat screen is shown; this fragment
        // never shows it again.
        val nav_view =
            requireActivity().findViewById<BottomNavigationView>(R.id.nav_view)
        nav_view.visibility = View.GONE
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    /**
     * Decodes in two passes: first bounds only to read the size, then the pixels with the sample
     * size from calculateInSampleSize. The stream is reopened because the first decode consumes
     * it. Any failure is logged and gives null.
     */
    fun getResizedBitmap(context: Context, uri: Uri): Bitmap? {
        var inputStream: InputStream? = null
        try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            inputStream = context.contentResolver.openInputStream(uri)
            BitmapFactory.decodeStream(inputStream, null, options)
            inputStream?.close()
            options.inSampleSize = calculateInSampleSize(options)
            options.inJustDecodeBounds = false
            inputStream = context.contentResolver.openInputStream(uri)
            return BitmapFactory.decodeStream(inputStream, null, options)
        } catch (e: Exception) {
            Log.e("ChatFragment", "Failed to resize bitmap from URI", e)
            return null
        } finally {
            inputStream?.close()
        }
    }

    /**
     * Drops a chat that ended up with no messages, unless private mode kept it out of the
     * database, and stops both cloud and local speech; the engine is shut down, so startVoiceInput
     * must build a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (viewModel.chatMessages.isEmpty()) {
            if (!viewModel.isPrivateMode) {
                dbHelper.deleteChat(chatId)
            }
        }
        CloudTtsClient.getInstance(requireContext()).stopPlayback()
        if (::textToSpeech.isInitialized) {
            textToSpeech.stop()
            textToSpeech.shutdown()
        }
    }

    /**
     * Repeats the cleanup for cases where the view path did not run it; dbHelper is checked
     * because it is only assigned in onViewCreated.
     */
    override fun onDetach() {
        super.onDetach()
        if (::dbHelper.isInitialized) {
            if (viewModel.chatMessages.isEmpty()) {
                if (!viewModel.isPrivateMode) {
                    dbHelper.deleteChat(chatId)
                }
            }
        }
        CloudTtsClient.getInstance(requireContext()).stopPlayback()
        if (::textToSpeech.isInitialized) {
            textToSpeech.stop()
            textToSpeech.shutdown()
        }
    }

    /**
     * Handles text from the voice sheet. Input arriving while a response streams is dropped, with
     * a toast if the sheet is open. Buyers stream without spending credits; free users spend one
     * credit per request; with no credits, the keyboard and sheet are closed and the paywall is
     * opened.
     */
    fun processTranscription(text: String) {
        if (isStreaming) {
            Log.w("ChatFragment", "Gemini is already streaming. Input ignored: $text")
            if (::voiceInputBottomSheet.isInitialized && voiceInputBottomSheet.isAdded) {
                Toast.makeText(requireContext(), getString(R.string.system_is_busy_pls_wait), Toast.LENGTH_SHORT).show()
            }
            return
        }
        val continuePrompt = getString(R.string.voice_continue_prompt)
        // The sheet can return the opening or continue prompt itself, and those are sent on
        // without being shown as a user message.
        if (text != initialPrompt && text != continuePrompt) {
            appendMessage(text, null, true)
        }
        val currentCredits = creditManager.currentCredits
        val isBought = preferences.getBoolean("isBought", false)
        val isBoughtFromWeb = preferences.getBoolean("isBoughtFromWeb", false)
        if (currentCredits > 0 || isBought || isBoughtFromWeb) {
            if (currentCredits > 0 && !isBought && !isBoughtFromWeb) {
                creditManager.deductCredit(1)
            }
            lifecycleScope.launch {
                uiState.streamGeminiResponse(text)
            }
            return
        }
        hideKeyboard()
        if (::voiceInputBottomSheet.isInitialized && voiceInputBottomSheet.isAdded) {
            voiceInputBottomSheet.dismiss()
        }
        val creditVariant = when (RemoteConfigLoader.getPaywallVariant(requireActivity())) {
            "p2" -> 2
            "p3" -> 3
            "p5" -> 5
            else -> 1
        }
        val actionId = resources.getIdentifier(
            "action_navigation_chat_to_navigation_credit$creditVariant",
            "id",
            requireContext().packageName
        )
        if (actionId != 0 && isAdded) {
            if (findNavController().currentDestination?.id == R.id.navigation_chat) {
                RemoteConfigLoader.navigateTo(findNavController(), actionId)
            }
        }
    }

    fun hideFileSuggestionChips() {
        view?.findViewById<HorizontalScrollView>(R.id.fileSuggestionChips)?.visibility = View.GONE
    }

    fun hideKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as
                InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Only the audio request is handled; on a grant the voice sheet opens with the initial prompt,
     * otherwise a toast explains the denial.
     */
    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == RECORD_AUDIO_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVoiceInput(initialPrompt)
                return
            }
            Toast.makeText(requireContext(), getString(R.string.permission_denied_to_record_audio), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Closes the media panel, brings back the shortcuts bar if remote config enables it, and
     * clears every constraint of the bottom view in the root layout.
     */
    fun hideMediaPickerPanel() {
        view?.findViewById<LinearLayout>(R.id.mediaPickerPanel)?.visibility = View.GONE
        if (RemoteConfigLoader.displayShortcutsBar) {
            view?.findViewById<HorizontalScrollView>(R.id.scrollShortcuts)?.visibility = View.VISIBLE
        }
        val rootLayout = view as? ConstraintLayout
        if (rootLayout != null) {
            val set = ConstraintSet()
            set.clone(rootLayout)
            set.clear(R.id.bottomView)
            set.applyTo(rootLayout)
        }
    }

    /**
     * The listeners are set on every resume; each focus gain or tap on the input scrolls the chat
     * to the bottom 150 ms later, after the keyboard has started to resize the layout.
     */
    override fun onResume() {
        super.onResume()
        val etCustomPrompt = view?.findViewById<EditText>(R.id.input_ai)
        val scrollView = view?.findViewById<NestedScrollView>(R.id.chatNSV)

        etCustomPrompt?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                scrollView?.postDelayed({ scrollView.fullScroll(View.FOCUS_DOWN) }, 150)
            }
        }

        etCustomPrompt?.setOnClickListener {
            scrollView?.postDelayed({ scrollView.fullScroll(View.FOCUS_DOWN) }, 150)
        }
    }

    /**
     * Loads up to 20 of the newest non-empty images from shared media storage, newest first, and
     * hands their content URIs to the adapter. When there is no context, or the query returns no
     * cursor, the adapter gets an empty list.
     */
    fun loadRecentPhotos(adapter: RecentPhotosAdapter) {
        val photos = ArrayList<Uri>()
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE
        )
        val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"

        context?.contentResolver?.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            "${MediaStore.Images.Media.SIZE} > 0",
            null,
            sortOrder
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            var count = 0
            while (cursor.moveToNext() && count < 20) {
                val id = cursor.getLong(idColumn)
                val contentUri = android.content.ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    id
                )
                photos.add(contentUri)
                count++
            }
        }
        adapter.submit(photos)
    }

    /**
     * Called when a response starts typing out: it hides the shortcuts bar and keyboard, scrolls
     * down, and adds bottom padding of 50 dp. Example: density 3.0 gives 150 px.
     */
    override fun onTypingStarted() {
        if (RemoteConfigLoader.displayShortcutsBar) {
            view?.findViewById<HorizontalScrollView>(R.id.scrollShortcuts)?.visibility = View.GONE
        }
        hideKeyboard()
        mainHandler.post(scrollToBottomRunnable)
        view?.findViewById<ConstraintLayout>(R.id.nestcon)?.setPadding(0, 0, 0, (50 * resources.displayMetrics.density).toInt())
    }

    /**
     * Records the flag both in memory and in the "subs" preferences, so it is still set on the
     * next launch.
     */
    fun markDocumentLauncherDisplayed() {
        RemoteConfigLoader.documentLauncherDisplayed = true
        preferences.edit().putBoolean("documentLauncherDisplayed", true).apply()
    }

    /**
     * Stopping the screen cancels any stream and speech and deletes an empty non-private chat, so
     * leaving mid-response ends that response.
     */
    override fun onStop() {
        super.onStop()
        stopGeneration()
        if (::textToSpeech.isInitialized && textToSpeech.isSpeaking) {
            textToSpeech.stop()
        }
        if (viewModel.chatMessages.isEmpty()) {
            if (!viewModel.isPrivateMode) {
                dbHelper.deleteChat(chatId)
            }
        }
    }

    /**
     * Sets up the whole screen once the view exists. Order matters: helpers and preferences first,
     * then the chat history, then views, listeners, ads and credits. Arguments can then prefill or
     * auto-send a prompt, open a picker, or start voice input.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        dbHelper = ChatDatabaseHelper(requireContext())
        creditManager = CreditManager(requireContext())

        preferences = requireActivity().getSharedPreferences("subs", Context.MODE_PRIVATE)
        initialPrompt = getString(R.string.initial_prompt)
        input = view.findViewById(R.id.input_ai)

        // -1 marks a new chat, both when the key is missing and when there are no arguments at
        // all.
        val chatIdFromArgs = arguments?.getLong("chatId", -1L) ?: -1L

        // History is loaded only into an empty list, so a view rebuilt over a living view model
        // keeps its messages. The text router is seeded with (text, isUser) pairs for a stored
        // chat, and cleared for a new one.
        if (viewModel.chatMessages.isEmpty()) {
            if (chatIdFromArgs != -1L) {
                viewModel.chatId = chatIdFromArgs
                viewModel.isNewChat = false

                val loadedChat = dbHelper.getChat(chatIdFromArgs)
                loadedChat?.messages?.let { msgs ->
                    viewModel.chatMessages.clear()
                    viewModel.chatMessages.addAll(msgs)

                    val historyList = msgs.map { msg ->
                        val text = msg.text
                        val isUser = msg.isSentByUser
                        Pair(text, isUser)
                    }

                    val routerInstance = TextProviderRouter.getInstance(requireContext())
                    routerInstance.initializeWithHistory(historyList)
                }
            } else {
                viewModel.isNewChat = true
                viewModel.chatId = -1L

                TextProviderRouter.getInstance(requireContext()).clearHistory()
            }
        }

        chatId = viewModel.chatId

        val root = requireView()
        input = root.findViewById(R.id.input_ai)
        sendMsgBtn = root.findViewById(R.id.sendBtnChat)
        val plusBtn = root.findViewById<ImageView>(R.id.plusBtn)
        val backBtn = root.findViewById<ImageView>(R.id.backBtn)
        recycler = root.findViewById(R.id.messageRecycler)
        val imageView = root.findViewById<ConstraintLayout>(R.id.imagesView)

        val updatedBtnChat = root.findViewById<NestedScrollView>(R.id.chatNSV)

        sendMsgChat = root.findViewById(R.id.sendMsgChat)
        loadMsgChat = root.findViewById(R.id.loadMsgChat)

        val askWithImgBtn = root.findViewById<LinearLayout>(R.id.askWithImgBtnChat)
        val uploadDocBtn = root.findViewById<LinearLayout>(R.id.uploadDocBtnChat)
        val snapSolveBtn = root.findViewById<LinearLayout>(R.id.snapSolveBtnChat)
        val talkAiBtn = root.findViewById<LinearLayout>(R.id.talkAiBtnChat)
        val createImageBtn = root.findViewById<LinearLayout>(R.id.createImageBtnChat)
        val exploreBtn = root.findViewById<LinearLayout>(R.id.exploreBtnChat)

        maxAdView = root.findViewById(R.id.maxAdView)

        val privateModeBtn = root.findViewById<ImageView>(R.id.privateModeBtn)
        val privateModeInfo = root.findViewById<LinearLayout>(R.id.privateModeInfo)

        // Private mode lives in the view model, so the icon and info strip are set from it here
        // and flipped together on each tap. Once on, new chats and messages skip the database.
        if (viewModel.isPrivateMode) {
            privateModeBtn.setImageResource(R.drawable.ic_visibility_off)
            privateModeInfo.visibility = View.VISIBLE
        } else {
            privateModeBtn.setImageResource(R.drawable.ic_visibility)
            privateModeInfo.visibility = View.GONE
        }

        privateModeBtn.setOnClickListener {
            viewModel.isPrivateMode = !viewModel.isPrivateMode
            if (viewModel.isPrivateMode) {
                privateModeBtn.setImageResource(R.drawable.ic_visibility_off)
                privateModeInfo.visibility = View.VISIBLE
                Toast.makeText(requireContext(), "Private Mode Active", Toast.LENGTH_SHORT).show()
            } else {
                privateModeBtn.setImageResource(R.drawable.ic_visibility)
                privateModeInfo.visibility = View.GONE
                Toast.makeText(requireContext(), "Private Mode Deactivated", Toast.LENGTH_SHORT).show()
            }
        }

        setupModelSelector(root)

        // Picks the media read permission by API level, and the launcher opens the picker only
        // after a grant.
        askWithImgBtn.setOnClickListener {
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.READ_EXTERNAL_STORAGE
            }
            storagePermissionLauncher.launch(permission)
        }

        // Restricts the picker to PDF, plain text and Word files; extractTextFromUri handles
        // exactly these types, while any other type yields empty text.
        uploadDocBtn.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "*/*"
                addCategory(Intent.CATEGORY_OPENABLE)
                putExtra(Intent.EXTRA_MIME_TYPES, arrayOf(
                    "application/pdf",
                    "text/plain",
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                ))
            }
            filePickerLauncher.launch(intent)
        }

        snapSolveBtn.setOnClickListener {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }

        talkAiBtn.setOnClickListener {
            startVoiceInput(initialPrompt)
        }

        createImageBtn.setOnClickListener {
            root.findViewById<LinearLayout>(R.id.createImagePill).visibility = View.VISIBLE
        }

        exploreBtn.setOnClickListener {
            showScrollShortcuts()
        }

        // Each chip sends its own visible label as the prompt about the attached file.
        val suggestionsChipIds = listOf(
            R.id.chipSummarize, R.id.chipTranslate, R.id.chipKeyPoints,
            R.id.chipExplainSimply, R.id.chipActionItems
        )

        for (id in suggestionsChipIds) {
            val chip = root.findViewById<TextView>(id)
            chip?.setOnClickListener { clicked ->
                uiState.sendingFileSuggestionPrompt((clicked as TextView).text.toString())
            }
        }
        val mediaPickerPanel = root.findViewById<LinearLayout>(R.id.mediaPickerPanel)
        val recentPhotosRv = mediaPickerPanel.findViewById<RecyclerView>(R.id.recentPhotosRv)
        val createImagePill = root.findViewById<LinearLayout>(R.id.createImagePill)
        val removeCreateImagePill = root.findViewById<ImageView>(R.id.removeCreateImagePill)

        // A tap on a recent photo goes through onPhotosSelected, which drops the oldest selections
        // beyond two.
        val photosAdapter = RecentPhotosAdapter { uri ->
            onPhotosSelected(listOf(uri))
        }
        recentPhotosRv.adapter = photosAdapter

        mediaPickerPanel.findViewById<TextView>(R.id.allPhotosBtn).setOnClickListener {
            mediaPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
        // Unlike the upload button, this row passes no MIME filter, so any file can be picked and
        // unsupported types end with a toast and empty text.
        mediaPickerPanel.findViewById<LinearLayout>(R.id.uploadFilesRow).setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "*/*"
                addCategory(Intent.CATEGORY_OPENABLE)
            }
            filePickerLauncher.launch(intent)
        }
        mediaPickerPanel.findViewById<LinearLayout>(R.id.createImageRow).setOnClickListener {
            mediaPickerPanel.visibility = View.GONE
            createImagePill.visibility = View.VISIBLE
        }

        val webSearchPill = root.findViewById<LinearLayout>(R.id.webSearchPill)
        val removeWebSearchPill = root.findViewById<ImageView>(R.id.removeWebSearchPill)

        mediaPickerPanel.findViewById<LinearLayout>(R.id.webSearchRow).setOnClickListener {
            mediaPickerPanel.visibility = View.GONE
            webSearchPill.visibility = View.VISIBLE
            isScrolledToBottom = true
        }
        removeWebSearchPill.setOnClickListener {
            webSearchPill.visibility = View.GONE
            isScrolledToBottom = false
            input.setText("")
            input.requestFocus()
        }

        // The panel closes only when it is open and the create-image pill is hidden; otherwise it
        // opens, hides the pill and reloads the recent photos.
        plusBtn.setOnClickListener {
            if (mediaPickerPanel.visibility == View.VISIBLE && createImagePill.visibility != View.VISIBLE) {
                mediaPickerPanel.visibility = View.GONE
            } else {
                mediaPickerPanel.visibility = View.VISIBLE
                createImagePill.visibility = View.GONE
                loadRecentPhotos(photosAdapter)
            }
        }

        removeCreateImagePill.setOnClickListener {
            createImagePill.visibility = View.GONE
            input.setText("")
            input.requestFocus()
        }

        val chatScrollView = root.findViewById<NestedScrollView>(R.id.chatNSV)
        // Closes the media panel on the first touch of the chat area; returning false lets the
        // scroll view still handle the gesture.
        chatScrollView?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (mediaPickerPanel.visibility == View.VISIBLE) {
                    mediaPickerPanel.visibility = View.GONE
                }
            }
            false
        }

        maxAdView.setRevenueListener(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        val hint = initialPrompt
        // A sheet is built here with the same callbacks as in startVoiceInput, so
        // processTranscription's checks on voiceInputBottomSheet work even before voice input has
        // been started.
        voiceInputBottomSheet = VoiceInputBottomSheet().apply {
            arguments = Bundle().apply { putString("arg_initial_prompt", hint) }
            onTranscriptionComplete = { text -> processTranscription(text) }
            onStopRequested = { stopGeneration() }
            onDismissed = { scheduleScrollToBottom() }
        }

        val ttsPkg = findGoogleTtsPackage(requireContext())
        textToSpeech = if (ttsPkg != null) {
            TextToSpeech(requireContext(), ttsInitListener, ttsPkg)
        } else {
            TextToSpeech(requireContext(), ttsInitListener)
        }

        maxAdView.visibility = View.GONE
        val isBought = preferences.getBoolean("isBought", false)
        // The banner shows only to users with no purchase after more than two launches. When the
        // remote flag is set, an extra bid request is sent for the leaderboard size on tablets and
        // the banner size on phones.
        if (!isBought && !preferences.getBoolean("isBoughtFromWeb", false) && RemoteConfigLoader.launchCount > 2) {
            maxAdView.visibility = View.VISIBLE
            if (RemoteConfigLoader.apsAdsEnabled) {
                val adFormat: MaxAdFormat
                val slotId: String
                if (AppLovinSdkUtils.isTablet(requireActivity())) {
                    adFormat = MaxAdFormat.LEADER
                    slotId = "YOUR_APS_LEADER_SLOT_ID"
                } else {
                    adFormat = MaxAdFormat.BANNER
                    slotId = "YOUR_APS_BANNER_SLOT_ID"
                }
                val size = adFormat.size
                val adSize = DTBAdSize(size.width, size.height, slotId)
                val adRequest = DTBAdRequest(requireActivity(), DTBAdNetworkInfo(ApsAdNetwork.MAX))
                adRequest.setSizes(adSize)
                adRequest.loadAd(TaggedDispatcher(this, 11))
            }
        } else {
            maxAdView.visibility = View.GONE
        }

        // The keyboard is asked for twice: once now and once after the field is laid out, in case
        // the first call comes before the field can take input.
        input.requestFocus()
        input.post {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)

        val configs = RemoteConfigLoader.loadConfigs(requireContext())
        val localModel = configs?.firstOrNull()?.modelName ?: "gemini-2.5-flash-lite"
        val provider = configs?.firstOrNull()?.textProvider() ?: "gemini_api"

        Log.d("Remote", "Text model provider: $provider")
        Log.d("Remote", "Locally saved model from Remote Config: $localModel")


        textProviderRouter = TextProviderRouter.getInstance(requireContext())

        textProviderRouter.logCurrentConfiguration()


        // grantDailyCredits returns true only when it granted credits on this call; the log text
        // states the amount.
        if (creditManager.grantDailyCredits()) {
            Log.i(
                "Credit",
                "You received 5 credits for today. Current credits: ${creditManager.currentCredits}"
            )
        }
        val currentCredits = creditManager.currentCredits


        // requireArguments throws IllegalStateException when the fragment has no arguments, and
        // that is caught below, so everything from here to the catch is skipped in that case.
        try {

            val prompt = requireArguments().getString("prompt")
            val imgViewUri = requireArguments().getString("Image")
            val imgViewUri2 = requireArguments().getString("Image2")

            val attachmentUriStir = arguments?.getString("attachmentUri")
            val attachmentTypeStr = arguments?.getString("attachmentType")

            // A document passed in arguments is first copied into app storage; its setup only
            // continues when the copy returns a path.
            if (attachmentTypeStr == "document" && !attachmentUriStir.isNullOrEmpty()) {
                val uri = Uri.parse(attachmentUriStir)
                val copiedPath = getFilePath(requireContext(), uri)
                if (copiedPath != null) {
                    viewLifecycleOwner.lifecycleScope.launch {
                        uiState.setupUiDocument(uri, root)
                    }
                } else {
                    Toast.makeText(requireContext(), "Failed to read the document.", Toast.LENGTH_SHORT).show()
                }
            }

            if (imgViewUri != null && imgViewUri.isNotEmpty()) {
                arrayListOf<Uri>().add(Uri.parse(imgViewUri))
                selectedImageUris.add(Uri.parse(imgViewUri))
                refreshImagePreviews()
            }
            if (imgViewUri2 != null && imgViewUri2.isNotEmpty()) {
                arrayListOf<Uri>().add(Uri.parse(imgViewUri2))
                selectedImageUris.add(Uri.parse(imgViewUri2))
                refreshImagePreviews()
            }
            // Because && binds tighter than ||, this scrolls when the first image is set, or when
            // the second is set and there is no prompt.
            if (!imgViewUri.isNullOrEmpty()
                || !imgViewUri2.isNullOrEmpty() && prompt.isNullOrEmpty()
            ) {
                scheduleScrollToBottom()
            }
            // A prompt passed in arguments is placed in the input and sent automatically. The send
            // button is dimmed first, then clicked after 100 ms. Free users with no credits go to
            // the paywall; buyers send without spending credits.
            if (!prompt.isNullOrEmpty()) {
                sendMsgBtn.alpha = 0.5f
                sendMsgBtn.isClickable = false
                sendMsgBtn.isEnabled = false
                startDotAnimation()

                val spannable = SpannableStringBuilder(prompt)

                input.text = spannable

                if (creditManager.currentCredits > 0) {
                    creditManager.deductCredit(1)
                    Handler(Looper.getMainLooper()).postDelayed({
                        sendMsgBtn.performClick()
                        imageView.visibility = View.GONE
                    }, 100)
                } else {

                    if (!preferences.getBoolean("isBought", false) &&
                        !preferences.getBoolean("isBoughtFromWeb", false)
                    ) {
                        hideKeyboard()
                        val creditVariant = when (RemoteConfigLoader.getPaywallVariant(requireActivity())) {
                            "p2" -> 2
                            "p3" -> 3
                            "p5" -> 5
                            else -> 1
                        }
                        val actionId = resources.getIdentifier(
                            "action_navigation_chat_to_navigation_credit$creditVariant",
                            "id",
                            requireContext().packageName
                        )
                        if (actionId != 0 && isAdded) {
                            if (findNavController().currentDestination?.id == R.id.navigation_chat) {
                                RemoteConfigLoader.navigateTo(findNavController(), actionId)
                            }
                        }
                    } else {
                        Handler(Looper.getMainLooper()).postDelayed({
                            sendMsgBtn.performClick()
                            imageView.visibility = View.GONE
                        }, 100)
                    }
                }
            }
        } catch (e: IllegalStateException) {
            Log.i("NoArgs", e.message.toString())
        }


        // Send is enabled when the text is non-blank or when an image or document is attached.
        // Because this runs only on text edits, the flags are read at typing time.
        input.doAfterTextChanged { s ->
            val canSend = !s.isNullOrBlank() || hasImageAttachments || hasPdfAttached
            sendMsgBtn.isEnabled = canSend
            sendMsgBtn.isClickable = canSend
            sendMsgBtn.alpha = if (canSend) 1f else 0.5f
        }
        val args = arguments

        // A live-talk launch opens the voice sheet at once if audio recording is allowed, or
        // otherwise asks first, and onRequestPermissionsResult opens it after a grant.
        if (args?.getBoolean("liveTalk") == true) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startVoiceInput(initialPrompt)
            } else {
                @Suppress("DEPRECATION")
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), RECORD_AUDIO_REQUEST_CODE)
            }
        }

        // Each widget action is removed from the arguments before it runs, so the same arguments
        // do not open the picker again when the view is rebuilt. The launch is posted to run after
        // the view is attached.
        when (arguments?.getString("widgetAction")) {
            "file"   -> {
                arguments?.remove("widgetAction")
                root.post {
                    val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                        type = "*/*"
                        addCategory(Intent.CATEGORY_OPENABLE)
                    }
                    filePickerLauncher.launch(intent)
                }
            }
            "camera" -> {
                arguments?.remove("widgetAction")
                root.post { cameraPermissionLauncher.launch(Manifest.permission.CAMERA) }
            }
            "image"  -> {
                arguments?.remove("widgetAction")
                root.post {
                    mediaPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }
            }
        }


        root.findViewById<LinearLayout>(R.id.talkLive).setOnClickListener {
            startVoiceInput(initialPrompt)
        }

        root.findViewById<ImageView>(R.id.micBtn).setOnClickListener {
            startVoiceInput(initialPrompt)
        }


        root.findViewById<ImageView>(R.id.shareConversationBtn).setOnClickListener {
            uiState.exportChat()
        }

        val searchBtn = root.findViewById<ImageView>(R.id.searchBtn)
        val searchBar = root.findViewById<LinearLayout>(R.id.searchBar)
        val searchInput = root.findViewById<EditText>(R.id.searchInput)
        val searchCount = root.findViewById<TextView>(R.id.searchCount)
        val searchUpBtn = root.findViewById<ImageView>(R.id.searchUpBtn)
        val searchDownBtn = root.findViewById<ImageView>(R.id.searchDownBtn)
        val searchCloseBtn = root.findViewById<ImageView>(R.id.searchCloseBtn)
        val newchattext = root.findViewById<TextView>(R.id.newchat)
        val modelSelectorContainer = root.findViewById<LinearLayout>(R.id.modelSelectorContainer)


        // Toggles the search bar and swaps it with the title and model selector. Closing it
        // through this button also clears the matches and resets the counter.
        searchBtn.setOnClickListener {
            val isOpen   = searchBar.visibility == View.VISIBLE

            searchBar.visibility = if (isOpen) {
                newchattext.visibility = View.VISIBLE
                modelSelectorContainer.visibility = View.VISIBLE
                View.GONE
            } else{
                newchattext.visibility = View.GONE
                modelSelectorContainer.visibility = View.GONE
                View.VISIBLE
            }
            if (!isOpen) {
                searchInput.requestFocus()
            } else {
                searchMatches.clear()
                searchIndex = -1
                searchCount.text = "0/0"
            }
        }


        searchCloseBtn.setOnClickListener {
            searchBar.visibility = View.GONE
            newchattext.visibility = View.VISIBLE
            modelSelectorContainer.visibility = View.VISIBLE
            searchMatches.clear()
            searchIndex = -1
            searchCount.text = "0/0"

            val searchImm = requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            searchImm.hideSoftInputFromWindow(searchInput.windowToken, 0)

        }


        // Rebuilds all matches on each edit with a case-insensitive search that resumes after each
        // hit, so matches never overlap. Example: query "aa" in "aaaa" gives offsets 0 and 2. The
        // first match is selected and scrolled to, and an empty query or no hit shows "0/0".
        searchInput.doAfterTextChanged { s ->
            val query = s?.toString()?.trim() ?: ""
            searchMatches.clear()
            searchIndex = -1
            if (query.isEmpty()) {
                searchCount.text = "0/0"
            } else {
                viewModel.chatMessages.forEachIndexed { messageIndex, message ->
                    val messageText = message.text.orEmpty()
                    var index = messageText.indexOf(query, ignoreCase = true)
                    while (index != -1) {
                        searchMatches.add(Pair(messageIndex, index))
                        index = messageText.indexOf(query, index + query.length, ignoreCase = true)
                    }
                }
                if (searchMatches.isEmpty()) {
                    searchCount.text = "0/0"
                } else {
                    searchIndex = 0
                    jumpToSearchMatch(root)
                }
            }
        }


        // Moves to the previous match and wraps from the first to the last. Example: with 4
        // matches, index 0 becomes 3.
        searchUpBtn.setOnClickListener {
            if (searchMatches.isNotEmpty()) {
                searchIndex = if (searchIndex <= 0) searchMatches.size - 1 else searchIndex - 1
                jumpToSearchMatch(root)
            }
        }


        // Moves to the next match and wraps from the last to the first. Example: with 4 matches,
        // index 3 becomes (3 + 1) % 4 = 0.
        searchDownBtn.setOnClickListener {
            if (searchMatches.isNotEmpty()) {
                searchIndex = if (searchIndex < 0) 0 else (searchIndex + 1) % searchMatches.size
                jumpToSearchMatch(root)
            }
        }

        // The adapter gets the view model's own list rather than a copy, so every add to that list
        // must be followed by a notify call on this adapter.
        messageAdapter = MessageAdapter(
            viewLifecycleOwner,
            viewModel.chatMessages,
            MessageActionHandler(this, root),
            this
        )
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = messageAdapter
        recycler.setItemAnimator(null)


        backBtn.setOnClickListener {
            findNavController().popBackStack()
        }

        // With the create-image pill shown, a non-empty prompt generates an image only if a credit
        // was spent. The selected URIs are passed as a copy, so later changes to the selection do
        // not reach the request. Otherwise the draft goes through runGemini.
        sendMsgBtn.setOnClickListener {
            val createImagePillView = root.findViewById<LinearLayout>(R.id.createImagePill)
            if (createImagePillView.visibility == View.VISIBLE) {
                val prompt = input.text?.toString()?.trim().orEmpty()
                if (prompt.isNotEmpty() && checkImageCredit(requireContext())) {
                    createImagePillView.visibility = View.GONE
                    input.setText("")
                    generateImageDirectly(prompt, ArrayList(selectedImageUris), recycler, "")
                }
            } else {
                runGemini(
                    viewModel.chatMessages,
                    recycler,
                    input,
                    imageView,
                    hasImageAttachments,
                    hasPdfAttached
                )
            }
        }


        updatedBtnChat.setOnScrollChangeListener { v: NestedScrollView, _, _, _, _ ->
            updateScrollToBottomButton(v)
        }


        val scrollToBottomBtn = root.findViewById<ImageView>(R.id.scrollToBottomBtn)
        scrollToBottomBtn?.setOnClickListener {
            updatedBtnChat.post {
                updatedBtnChat.fullScroll(View.FOCUS_DOWN)
            }
        }

        // Every insert scrolls the outer scroll view to the bottom while shouldAutoScroll is on;
        // the post waits until the new row is laid out.
        messageAdapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (shouldAutoScroll) {
                    updatedBtnChat.post {
                        updatedBtnChat.fullScroll(View.FOCUS_DOWN)
                    }
                }
            }
        })

        showNoInternetDialog()

        // The "resumed" flag marks images and a prompt handed over in preferences. A send happens
        // only when both are present, and all three keys are removed afterwards so the handoff
        // runs once.
        if (preferences.getBoolean("resumed", false)) {
            chatId = viewModel.chatId
            val editor = preferences.edit()
            editor.putBoolean("resumed", false)
            editor.apply()

            recycler.adapter?.notifyDataSetChanged()

            val images = preferences.getStringSet("GalleryImgFromCamFragList", HashSet())
            val promptOverride = preferences.getString("prompt", null)

            val uris = ArrayList<Uri>()
            images?.forEach { path ->
                uris.add(Uri.parse(path))
            }

            if (uris.isNotEmpty() && !promptOverride.isNullOrEmpty()
            ) {
                input.setText(promptOverride)
                selectedImageUris.addAll(uris)
                refreshImagePreviews()
                val updatedImagesView = view.findViewById<ConstraintLayout>(R.id.imagesView)
                runGemini(
                    viewModel.chatMessages,
                    recycler,
                    input,
                    updatedImagesView,
                    hasImageAttachments,
                    hasPdfAttached
                )

            }


            preferences.edit().remove("prompt").apply()
            preferences.edit().remove("GalleryImgFromCamFragList").apply()
            preferences.edit().remove("resumed").apply()

        } else {
            val imgUrl = preferences.getString("MsgImgUrl", "")
            preferences.getString("prompt", null)

            if (!imgUrl.isNullOrEmpty()) {
                preferences.edit().putString("MsgImgUrl", "").apply()
            }

            val images = preferences.getStringSet("GalleryImgFromCamFragList", HashSet())
            images?.forEach { _ -> }
            refreshImagePreviews()


            preferences.edit().putStringSet("GalleryImgFromCamFragList", emptySet()).apply()
            preferences.edit().remove("prompt").apply()
            preferences.edit().remove("GalleryImgFromCamFragList").apply()
            preferences.edit().remove("resumed").apply()
        }

        if (RemoteConfigLoader.displayShortcutsBar) {
            view.findViewById<HorizontalScrollView>(R.id.scrollShortcuts)?.visibility = View.VISIBLE
        } else {
            view.findViewById<HorizontalScrollView>(R.id.scrollShortcuts)?.visibility = View.GONE
        }
    }

    /**
     * Sends the current draft. A new non-private chat first gets a database row titled by the
     * text, then the document name, then a generic image title. The images are copied into app
     * storage and the user message is added, shown and scrolled to. ChatUiState then streams the
     * reply within the view's lifecycle.
     */
    fun runGemini(
        chatMessages: MutableList<Messages>,
        messageRecycler: RecyclerView,
        inputField: TextInputEditText,
        imagesLayout: ConstraintLayout,
        isSendingImage: Boolean,
        isSendingFile: Boolean
    ) {
        if (isAdded && view != null) {
            val currentText = inputField.text
            // The draft needs text or an attachment; otherwise only a toast is shown and nothing
            // is sent.
            if (currentText != null && currentText.length > 0 || isSendingImage || isSendingFile) {
                Log.d("ChatDebug", "runGemini START ----")
                Log.d("ChatDebug", "ViewModel chatId: ${viewModel.chatId}")
                Log.d("ChatDebug", "Is New Chat: ${viewModel.isNewChat}")
                Log.d("ChatDebug", "Image Path 1: null")
                Log.d("ChatDebug", "Image Path 2: null")
                Log.d("ChatDebug", "PDF Name: $pdfName")
                Log.d("ChatDebug", "PDF Text Length: ${pdfText.length}")
                Log.d("ChatDebug", "----")
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view?.windowToken, 0)
                sendMsgChat.visibility = View.GONE
                loadMsgChat.visibility = View.VISIBLE
                imagesLayout.visibility = View.GONE
                hideFileSuggestionChips()
                val userText = inputField.text.toString()
                if (viewModel.isNewChat && !viewModel.isPrivateMode) {
                    var title = getString(R.string.new_chat)
                    if (!userText.isBlank()) {
                        title = userText
                    } else if (isSendingFile && !pdfName.isBlank()) {
                        title = pdfName
                    } else if (isSendingImage) {
                        title = getString(R.string.image_chat)
                    }
                    val newChatId = dbHelper.insertChat(title, null)
                    viewModel.chatId = newChatId
                    chatId = newChatId
                    viewModel.isNewChat = false
                    view?.findViewById<TextView>(R.id.newchat)?.text = title
                } else if (viewModel.isNewChat && viewModel.isPrivateMode) {
                    viewModel.isNewChat = false
                }
                val isMathPrompt = userText == getString(R.string.math_prompt)
                // Each image gets a timestamped file name with a _1 or _2 suffix, so two copies
                // made in the same millisecond still differ; a failed copy leaves that path null.
                val firstUri = selectedImageUris.getOrNull(0)
                val imagePath1 = if (firstUri != null) {
                    copyUriToInternalStorage(requireContext(), firstUri, "img_${System.currentTimeMillis()}_1.jpg")
                } else {
                    null
                }
                val secondUri = selectedImageUris.getOrNull(1)
                val imagePath2 = if (secondUri != null) {
                    copyUriToInternalStorage(requireContext(), secondUri, "img_${System.currentTimeMillis()}_2.jpg")
                } else {
                    null
                }
                val messageId = Random().nextLong()
                val pdfNameOrNull = if (pdfName.length == 0) null else pdfName
                // The text bubble is hidden for the built-in math prompt, or when the text is
                // blank and an attachment carries the message.
                val hideText = isMathPrompt || userText.isBlank() && (isSendingImage || isSendingFile)
                val message = Messages(
                    messageId, viewModel.chatId, userText, imagePath1, imagePath2, pdfNameOrNull,
                    true, false, hideText
                )
                chatMessages.add(message)
                shouldAutoScroll = true
                messageRecycler.adapter?.notifyItemInserted(chatMessages.size - 1)
                val scrollView = view?.findViewById<NestedScrollView>(R.id.chatNSV)
                val lastPosition = chatMessages.size - 1
                if (scrollView != null) {
                    // Posting waits for the new row to be laid out; if it is not found, the scroll
                    // goes to the top (0).
                    messageRecycler.post {
                        val holder = messageRecycler.findViewHolderForAdapterPosition(lastPosition)
                        scrollView.smoothScrollTo(0, holder?.itemView?.top ?: 0)
                    }
                }
                inputField.setText("")
                imagesLayout.visibility = View.GONE
                view?.findViewById<CardView>(R.id.pdfCardChat)?.visibility = View.GONE
                viewLifecycleOwner.lifecycleScope.launch {
                    uiState.runGemini(
                        userText, chatMessages, imagePath1, imagePath2, message,
                        messageRecycler, isSendingImage, isSendingFile
                    )
                }
                return
            }
            Toast.makeText(requireContext(), "Please write something or add an attachment.", Toast.LENGTH_SHORT).show()
            return
        }
        Log.w("ChatFragment", "runGemini called but fragment is detached \u2014 skipping")
    }

    /**
     * Updates the 1-based counter and scrolls to the message holding the current match. The list
     * sits inside a scroll view, so the outer view is scrolled to the row's top, and the list
     * itself is only scrolled when the row is not laid out.
     */
    fun jumpToSearchMatch(view: View) {
        if (searchIndex < 0 || searchIndex >= searchMatches.size) return
        val count = view.findViewById<TextView>(R.id.searchCount)
        count.text = "${searchIndex + 1}/${searchMatches.size}"

        val (messageIndex, _) = searchMatches[searchIndex]
        val scrollView = view.findViewById<NestedScrollView>(R.id.chatNSV)

        recycler.post {
            val viewHolder = recycler.findViewHolderForAdapterPosition(messageIndex)
            if (viewHolder != null) {
                scrollView.smoothScrollTo(0, viewHolder.itemView.top)
            } else {
                recycler.scrollToPosition(messageIndex)
            }
        }
    }

    /**
     * Shows the model picker only on an active Max plan, defaulting to the flash model. The names
     * and ids come from the first remote config, with fixed fallbacks. Otherwise the title text
     * shows the fast label and no model id is set.
     */
    fun setupModelSelector(view: View) {
        val container = view.findViewById<LinearLayout>(R.id.modelSelectorContainer)
        val selectedText = view.findViewById<TextView>(R.id.selectedModelText)
        val newChatText = view.findViewById<TextView>(R.id.newchat)

        modelSelectorEnabled = PurchaseStatus.isMaxPlanActive(requireContext())

        if (modelSelectorEnabled) {
            container.visibility = View.VISIBLE
            newChatText.visibility = View.GONE

            val configs = RemoteConfigLoader.loadConfigs(requireContext())
            val firstConfig = configs?.firstOrNull()
            val defaultFlashName = firstConfig?.name() ?: "Gemini 3 Flash"
            val defaultFlashId = firstConfig?.modelId() ?: "gemini-3-flash-preview"
            val proFlashName = firstConfig?.proName() ?: "Gemini 3 Pro"
            val proFlashId = firstConfig?.proModelId() ?: "gemini-3-pro-preview"

            selectedModelId = defaultFlashId
            selectedText.text = defaultFlashName

            // Menu item ids 0 and 1 map to the flash and pro models; returning true marks the
            // click as handled.
            container.setOnClickListener { anchor ->
                val popup = PopupMenu(requireContext(), anchor)
                popup.menu.add(0, 0, 0, defaultFlashName)
                popup.menu.add(0, 1, 1, proFlashName)
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        0 -> {
                            selectedModelId = defaultFlashId
                            selectedText.text = defaultFlashName
                            true
                        }
                        1 -> {
                            selectedModelId = proFlashId
                            selectedText.text = proFlashName
                            true
                        }
                        else -> false
                    }
                }
                popup.show()
            }

            Log.d("ChatFragment", "MAX model selector enabled. Default: $defaultFlashName ($defaultFlashId)")
        } else {
            container.visibility = View.GONE
            newChatText.visibility = View.VISIBLE
            newChatText.text = getString(R.string.gemini_fast)
            selectedModelId = null
        }
    }

    /**
     * Fades the shortcuts bar in over 300 ms from fully transparent, so it animates even when it
     * was already visible.
     */
    fun showScrollShortcuts() {
        view?.findViewById<HorizontalScrollView>(R.id.scrollShortcuts)?.let { shortcuts ->
            shortcuts.alpha = 0f
            shortcuts.visibility = View.VISIBLE
            shortcuts.animate().alpha(1f).setDuration(300).start()
        }
    }

    /**
     * Builds a fresh speech engine, then a new voice sheet wired to transcription, stop, dismiss
     * and user-speech callbacks. An existing chat opens with the continue prompt instead of the
     * given one. After state is saved, show() cannot be used, so the sheet is added with
     * commitAllowingStateLoss.
     */
    fun startVoiceInput(prompt: String) {
        val ttsPkg = findGoogleTtsPackage(requireContext())
        textToSpeech = if (ttsPkg != null) {
            TextToSpeech(requireContext(), ttsInitListener, ttsPkg)
        } else {
            TextToSpeech(requireContext(), ttsInitListener)
        }

        val promptToUse = if (viewModel.chatMessages.isNotEmpty()) {
            getString(R.string.voice_continue_prompt)
        } else {
            prompt
        }

        val sheet = VoiceInputBottomSheet()
        sheet.arguments = Bundle().apply { putString("arg_initial_prompt", promptToUse) }
        sheet.onTranscriptionComplete = { text -> processTranscription(text) }
        sheet.onStopRequested = { stopGeneration() }
        sheet.onDismissed = { scheduleScrollToBottom() }
        voiceInputBottomSheet = sheet
        sheet.onUserSpeechStarted = { stopForUserSpeech() }
        sheet.isBusy = { ChatFragmentAction(this, 2)() == true }

        if (!childFragmentManager.isStateSaved) {
            voiceInputBottomSheet.show(childFragmentManager, "VoiceInputSheet")
            return
        }
        childFragmentManager.beginTransaction()
            .add(voiceInputBottomSheet, "VoiceInputSheet")
            .commitAllowingStateLoss()
    }

    /**
     * Stops everything tied to the current reply: the streaming job, the pending scroll runnable,
     * cloud speech and the adapter's speech state. Cancelling a null job is a no-op, so this is
     * safe to call repeatedly.
     */
    fun stopGeneration() {
        streamJob?.cancel()
        streamJob = null
        clearScrollCallbacks()
        CloudTtsClient.getInstance(requireContext()).stopPlayback()
        messageAdapter?.resetTts()
    }

    override fun onTypingFinished() {
        Log.d("ChatScroll", "Typing finished — waiting for stable height")
    }

    /**
     * Runs when the user starts speaking in the voice sheet; it also stops the local engine, which
     * stopGeneration leaves running.
     */
    fun stopForUserSpeech() {
        stopGeneration()
        CloudTtsClient.getInstance(requireContext()).stopPlayback()
        if (::textToSpeech.isInitialized && textToSpeech.isSpeaking) {
            textToSpeech.stop()
        }
        Log.d("TTS", "TTS stopped due to user speaking")
    }

    /**
     * Forwards each paid ad impression to Firebase Analytics as an "ad_impression" event with
     * unit, network, format, value and a fixed USD currency.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        Log.d("Firebase", "MAX Revenue sent to Firebase (Chat)")
        maxAdView
        val value = ad.revenue
        val adUnitId = ad.adUnitId
        val networkName = ad.networkName
        val format = ad.format.label

        val params = bundleOf(
            "ad_unit_id" to adUnitId,
            "network_name" to networkName
        )
        params.putString("ad_format", format)
        params.putDouble("value", value)
        params.putString("currency", "USD")

        firebaseAnalytics.logEvent("ad_impression", params)
    }

    fun clearScrollCallbacks() {
        val runnable = typingRunnable
        if (runnable != null) {
            typingHandler?.removeCallbacks(runnable)
        }
        typingHandler = null
        typingRunnable = null
    }

    /**
     * Hides the jump button within 100 px of the bottom, or when the content does not overflow.
     * Example: content 3000 px tall in a 1000 px view gives maxScrollY 2000, so any scrollY of
     * 1900 or more hides it.
     */
    fun updateScrollToBottomButton(scrollView: NestedScrollView) {
        val child = scrollView.getChildAt(0)
        if (child != null) {
            val maxScrollY = child.height - scrollView.height
            val isAtBottom = scrollView.scrollY >= maxScrollY - 100

            val btn = view?.findViewById<ImageView>(R.id.scrollToBottomBtn)

            activity?.runOnUiThread {
                if (isAtBottom || maxScrollY <= 0) {
                    btn?.visibility = View.GONE
                } else {
                    btn?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * New photos are appended, and the oldest are dropped until two remain. Example: [a, b] plus c
     * gives [b, c].
     */
    override fun onPhotosSelected(uris: List<Uri>) {
        selectedImageUris.addAll(uris)
        while (selectedImageUris.size > 2) {
            selectedImageUris.removeAt(0)
        }
        refreshImagePreviews()
    }

    /**
     * Adds the returned photo and, when a prompt came with it, puts the prompt in the input and
     * sends at once. This needs a live view, because the image area is looked up and unwrapped.
     */
    override fun onPhotoResult(uri: Uri, prompt: String?) {
        mutableListOf(uri)
        selectedImageUris.add(uri)
        refreshImagePreviews()

        if (prompt.isNullOrEmpty()) return
        input.setText(prompt)
        val imagView = view?.findViewById<ConstraintLayout>(R.id.imagesView)

        runGemini(
            viewModel.chatMessages,
            recycler,
            input,
            imagView!!,
            hasImageAttachments,
            hasPdfAttached
        )
    }

    /**
     * Extracts a document's text by its MIME type. PDFs use direct text extraction over 1-based
     * pages, and fall back to OCR when that yields 20 characters or fewer, as with a scanned PDF.
     * Word files go to ChatUiState, and plain text is read whole. Other types show a toast and
     * return "".
     */
    suspend fun extractTextFromUri(context: Context, uri: Uri): String {
        val type = context.contentResolver.getType(uri)
        when (type) {
            "application/pdf" -> {
                return withContext(Dispatchers.IO) {
                    var text = ""
                    try {
                        context.contentResolver.openInputStream(uri)?.use { stream ->
                            val reader = PdfReader(stream)
                            val pageCount = reader.numberOfPages
                            val builder = StringBuilder()
                            for (page in 1..pageCount) {
                                builder.append(PdfTextExtractor.getTextFromPage(reader, page))
                            }
                            reader.close()
                            text = builder.toString().trim()
                        }
                    } catch (e: Exception) {
                        Log.e("PdfExtractor", "Direct text extraction failed: " + e.message)
                    }
                    if (text.length > 20) {
                        Log.d("PdfExtractor", "Successfully extracted text directly.")
                        text
                    } else {
                        Log.d("PdfExtractor", "Direct extraction failed. Falling back to OCR.")
                        extractOcrPdfText(context, uri)
                    }
                }
            }
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/msword" -> {
                return withContext(Dispatchers.IO) {
                    uiState.extractWordText(context, uri)
                }
            }
            "text/plain" -> {
                return withContext(Dispatchers.IO) {
                    context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() } ?: ""
                }
            }
            else -> {
                Log.w("FileExtractor", "Unsupported file type: $type")
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Unsupported file type", Toast.LENGTH_SHORT).show()
                }
                return ""
            }
        }
    }

    /**
     * Copies the URI's bytes to a file in the app's files directory and returns its absolute path,
     * or null if opening or copying throws. An existing file with the same name is overwritten.
     */
    fun copyUriToInternalStorage(context: Context, uri: Uri, fileName: String): String? {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri)
            val file = File(context.filesDir, fileName)
            val outputStream = FileOutputStream(file)
            if (inputStream != null) {
                inputStream.copyTo(outputStream)
            }
            inputStream?.close()
            outputStream.close()
            file.absolutePath
        } catch (e: Exception) {
            Log.e("ChatFragment", "Failed to copy URI to internal storage", e)
            null
        }
    }

}
