/*
 * Runs a saved chat screen: it sends the user's message to a text provider, optionally with up to
 * two picked images and text extracted from a picked document, then shows and stores the reply.
 * The work happens in runGemini on an IO coroutine. It consumes the one-shot flags, detects
 * intents through intentRouter, stores the user message through dbHelper and sends the payload,
 * retrying with grounding if the model asks for it. ContentParser then splits the reply, which
 * goes either to CombineJsonResponse or to the image paths. The messages list, selectedImages,
 * draftText and pendingChatTitle are shared state that runGemini reads when it runs, and every
 * view change is posted back with runOnUiThread.
 */
package com.norrania.gemmy.ui.chat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.adapter.SavedChatAdapter
import com.norrania.gemmy.api.TextProviderRouter
import com.norrania.gemmy.data.ChatModel
import com.norrania.gemmy.data.CreditManager
import com.norrania.gemmy.data.GroundingSource
import com.norrania.gemmy.data.Messages
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.chats.ChatDatabaseHelper
import app.chats.insertMessage
import app.latex.ContentParser
import app.latex.GroundingDetector
import app.latex.GroundingSourcesJson
import app.latex.IntentRouter
import java.util.Random

class SavedChatFragment : Fragment() {
    /** The views this screen's code reaches through its binding. */
    class Binding(val etMessage: EditText)

    /**
     * Only etMessage is reached through it; its hint goes back to the default message text when a
     * one-shot mode is used up.
     */
    lateinit var binding: Binding
    lateinit var recycler: RecyclerView
    lateinit var sendSavedBtn: View
    lateinit var sendMsgSaved: View
    lateinit var loadMsgSaved: View
    lateinit var pdfPreview: TextView
    lateinit var mediaPicker: View
    lateinit var selectedImagesView: View
    lateinit var chat: ChatModel
    lateinit var dbHelper: ChatDatabaseHelper
    lateinit var creditManager: CreditManager
    lateinit var intentRouter: IntentRouter
    lateinit var textProviderRouter: TextProviderRouter
    var chatAdapter: SavedChatAdapter? = null
    /**
     * In-memory list behind the recycler; helpers add to it and then call notifyDataSetChanged, so
     * they must run on the UI thread.
     */
    val messages = ArrayList<Messages>()
    /**
     * Only the first two entries are ever decoded and sent.
     */
    val selectedImages = ArrayList<Uri>()
    /**
     * Each pair's first value is the adapter position to scroll to; searchIndex of -1 means no
     * current match.
     */
    val searchMatches = ArrayList<Pair<Int, Int>>()
    var searchIndex = -1
    /**
     * Read and cleared by the next runGemini call, so it forces grounding for exactly one request.
     */
    var forceGroundingOnce = false
    /**
     * Read and cleared by the next runGemini call; while set, that call stores the input as the
     * reply without asking the model.
     */
    var pendingDirectResponse = false
    /**
     * Stored as the user message's pdfName, with empty turned into null, and shown in the PDF
     * preview.
     */
    var pendingChatTitle = ""
    /**
     * Appended to the payload only when a PDF is attached and this text is not blank.
     */
    var draftText = ""

    /** Camera permission asked from the media picker; a refusal is told in a toast. */
    val storagePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (!granted) CustomToast.show(this, R.string.permission_required)
        }

    fun hideMediaPicker() {
        mediaPicker.visibility = View.GONE
    }

    /** A photo was picked: the picks show and can be sent. */
    fun actionResult() {
        selectedImagesView.visibility = View.VISIBLE
        sendSavedBtn.isEnabled = true
    }

    /**
     * Sets a flag on the shared RemoteConfigLoader object rather than on this fragment.
     */
    fun markDocumentLauncherShown() {
        RemoteConfigLoader.documentLauncherDisplayed = true
    }

    fun isInternetAvailable(context: Context) = MainActivity.isNetworkAvailable(context)

    /**
     * inSampleSize 2 halves each side, so a 4000x3000 photo decodes as 2000x1500, a quarter of the
     * pixels; the result is null when the stream cannot be opened or decoding fails.
     */
    fun decodeSampledBitmap(context: Context, uri: Uri): Bitmap? =
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = 2 }) }

    /** Text of a picked document: the pages of a PDF, or the file read as text. */
    fun extractTextFromUri(context: Context, uri: Uri): String =
        context.contentResolver.openInputStream(uri)?.use { stream ->
            if (context.contentResolver.getType(uri) == "application/pdf") {
                // PdfReader pages count from 1, hence the range 1..numberOfPages; a PDF with zero
                // pages yields an empty string, and the reader is closed only after the joined
                // text is built.
                val reader = PdfReader(stream)
                (1..reader.numberOfPages).joinToString("\n") { PdfTextExtractor.getTextFromPage(reader, it) }.trim().also { reader.close() }
            } else stream.reader().readText()
        } ?: ""

    /**
     * Tries the provider's display name first, then the URI's last path segment, then the literal
     * "document"; an empty cursor also falls through to those fallbacks.
     */
    fun getFileName(uri: Uri): String =
        requireContext().contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "document"

    fun showPdfPreview() {
        pdfPreview.text = pendingChatTitle
        pdfPreview.visibility = View.VISIBLE
    }

    /**
     * Adds back exactly one credit.
     */
    fun syncImageCreditRefund() = creditManager.addCredit(1)

    /**
     * getOrNull makes an index of -1 or one past the end a no-op instead of an exception.
     */
    fun scrollToSearchMatch(view: View) {
        searchMatches.getOrNull(searchIndex)?.let { recycler.scrollToPosition(it.first) }
    }

    /** Shows and stores a plain model reply with the web sources it was grounded on. */
    private fun CombineJsonResponse(text: String, sources: List<GroundingSource>?, messages: ArrayList<Messages>, recycler: RecyclerView) {
        // The shown message keeps the source list itself, while the database row stores it
        // converted to JSON; the id is a fresh random Long.
        messages.add(Messages(Random().nextLong(), chat.id, text, groundingSources = sources))
        dbHelper.insertMessage(chat.id, text, groundingSources = GroundingSourcesJson.toJson(sources))
        chatAdapter?.setResponding(false)
        recycler.adapter?.notifyDataSetChanged()
    }

    /** Shows the reply's text and generates the image its [IMAGE] block asks for in its place. */
    private fun addGeneratedMessage(raw: String, text: String?, imagePrompt: String, messages: ArrayList<Messages>, recycler: RecyclerView) {
        // One id is made up front so that the text message added now and the image generated later
        // refer to the same message.
        val messageId = Random().nextLong()
        activity?.runOnUiThread {
            messages.add(Messages(messageId, chat.id, text ?: raw))
            recycler.adapter?.notifyDataSetChanged()
        }
        lifecycleScope.launch(Dispatchers.IO) {
            // Uses the first remote config, or null when none loaded; the text falls back to the
            // raw reply when detectedContent is null.
            val config = RemoteConfigLoader.loadConfigs(requireContext())?.firstOrNull()
            generateAndSaveImage(true, imagePrompt, config, text, messages, messageId, recycler)
        }
    }

    /**
     * Sends one user turn and routes the reply. The user row is always inserted before the
     * provider call, so a failed request still leaves the user's message stored.
     */
    private fun runGemini(
        userInput: String,
        messages: ArrayList<Messages>,
        imagePath1: String?,
        imagePath2: String?,
        userMessage: Messages,
        recycler: RecyclerView,
        containImage: Boolean,
        containPdf: Boolean
    ) {
        lifecycleScope.launch(Dispatchers.IO) {
            // Set once appendResponseMessage or addGeneratedMessage takes over the reply; until
            // then the finally block clears the responding state on every exit, whether by return,
            // failed result or exception.
            var committedAssistantMessage = false
            try {
                // The forced flag is read before it is reset, so this call still gets grounding.
                val useGrounding = forceGroundingOnce || intentRouter.needsGrounding(userInput)
                // Reset the flag after use (one-shot)
                if (forceGroundingOnce) {
                    forceGroundingOnce = false

                    activity?.runOnUiThread {
                        binding.etMessage.hint = getString(R.string.message)
                    }
                }

                // Document intent, from the input or from the last model reply.
                val lastModelText = messages.lastOrNull { !it.isSentByUser }?.text ?: ""
                // lastModelText is empty when no model reply exists yet; a marker in the previous
                // reply keeps a follow-up in document, table or presentation mode.
                val isDocument = intentRouter.isDocumentIntent(userInput) || intentRouter.hasDocumentMarker(lastModelText)
                // Table/spreadsheet intent, from the input or from the last model reply.
                val isTable = intentRouter.isTableIntent(userInput) || intentRouter.hasTableMarker(lastModelText)
                // Presentation intent, from the input or from the last model reply.
                val isPresentation = intentRouter.isPresentationIntent(userInput) || intentRouter.hasPresentationMarker(lastModelText)

                // One-shot: store the input and add it as the reply without asking the model.
                if (pendingDirectResponse) {
                    pendingDirectResponse = false

                    activity?.runOnUiThread {
                        binding.etMessage.hint = getString(R.string.message)
                    }
                    // With blank input or no network the flag is still consumed, and the call
                    // falls through to the normal model path below.
                    if (!userInput.isBlank() && isInternetAvailable(requireContext())) {
                        dbHelper.insertMessage(
                            chatId = chat.getId(),
                            text = userInput,
                            imagePath1 = imagePath1,
                            imagePath2 = imagePath2,
                            pdfName = pendingChatTitle.ifEmpty { null },
                            isSentByUser = true,
                            isTextHidden = userMessage.isTextHidden
                        )
                        // The reply is handed to appendResponseMessage, so finally must not clear
                        // the responding state.
                        committedAssistantMessage = true
                        activity?.runOnUiThread {
                            chatAdapter?.setResponding(true)
                            recycler.scrollToPosition(messages.size - 1)
                            appendResponseMessage(userInput, messages, recycler)
                        }
                        return@launch
                    }
                }

                // Explicit image generation request.
                val isImage = intentRouter.isImageIntent(userInput)
                // Explicit trigger in this input; only checked when the matching intent was found.
                val isDirectDoc = isDocument && intentRouter.isDirectDocument(userInput)
                val isDirectTable = isTable && intentRouter.isDirectTable(userInput)
                val isDirectPres = isPresentation && intentRouter.isDirectPresentation(userInput)

                val images = ArrayList<Bitmap>()
                // Decoding failures are skipped, so images can hold zero, one or two bitmaps.
                if (containImage) {
                    selectedImages.getOrNull(0)?.let { uri ->
                        decodeSampledBitmap(requireContext(), uri)?.let { images.add(it) }
                    }
                    selectedImages.getOrNull(1)?.let { uri ->
                        decodeSampledBitmap(requireContext(), uri)?.let { images.add(it) }
                    }
                }

                // For input "summarize" with a PDF whose draftText is "abc", the payload becomes
                // "summarize\n\n--- DOCUMENT CONTENT ---\n\nabc"; blank input with an attachment
                // becomes the describe_content string.
                val messagePayload = buildString {
                    if (userInput.isBlank() && (containImage || containPdf)) {
                        append(getString(R.string.describe_content))
                    } else if (!userInput.isBlank()) {
                        append(userInput)
                    }
                    if (containPdf && !draftText.isBlank()) {
                        append("\n\n--- DOCUMENT CONTENT ---\n\n$draftText")
                    }
                }

                // Stores the raw userInput, not the payload, so document text and the describe
                // prompt are never saved in the user row.
                dbHelper.insertMessage(
                    chatId = chat.getId(),
                    text = userInput,
                    imagePath1 = imagePath1,
                    imagePath2 = imagePath2,
                    pdfName = pendingChatTitle.ifEmpty { null },
                    isSentByUser = true,
                    isTextHidden = userMessage.isTextHidden
                )

                android.util.Log.d("grounding", "SavedChat useGrounding=$useGrounding, document=$isDocument, table=$isTable, presentation=$isPresentation, image=$isImage, directDoc=$isDirectDoc, directTable=$isDirectTable, directPres=$isDirectPres")
                // Becomes true as soon as any model reply is in the list.
                val multiTurn = messages.any { !it.isSentByUser }
                val cleanResponse = textProviderRouter.sendMessage(messagePayload,
                    images.takeIf { it.isNotEmpty() },
                    useGrounding,
                    isDocument = isDocument,
                    isTable = isTable,
                    isPresentation = isPresentation,
                    isImage = isImage,
                    isMultiTurn = multiTurn,
                    isDirectDoc = isDirectDoc,
                    isDirectPres = isDirectPres,
                    isDirectTable = isDirectTable).getOrElse { error ->
                    android.util.Log.e("AIError", "Error in runGemini: ${error.message}", error)
                    // The error item goes to the adapter only; it is not added to messages or the
                    // database, and a detached fragment passes null.
                    activity?.runOnUiThread {
                        CustomToast.show(this@SavedChatFragment, R.string.connection_error)
                        chatAdapter?.addMessageOnly(
                            context?.let { ctx ->
                                Messages(
                                    ctx,
                                    mutableListOf(
                                        getString(
                                            R.string.error_message,
                                            error.message ?: "connection error",
                                        ),
                                    ),
                                    false,
                                    messages.size,
                                    true,
                                    Messages.TYPE_ERROR,
                                )
                            },
                        )
                        recycler.scrollToPosition(messages.size - 1)
                    }
                    return@launch
                }
                // Retry with grounding when the model asks for it and grounding was off.
                val maybeUpgraded = if (!useGrounding && GroundingDetector.requestsGrounding(cleanResponse)) {
                    android.util.Log.d("SearchBlock", "SavedChat: Model requested grounding \u2014 retrying with Google Search")
                    textProviderRouter.retryWithGroundingSync().getOrElse { cleanResponse }
                } else cleanResponse

                val parsed = ContentParser.parse(maybeUpgraded)
                val hasChart = parsed.imagePrompt != null
                // Without extracted media, an image request uses the trimmed response as its prompt.
                val mediaJsonForStore = parsed.imagePrompt
                    ?: if (isImage && !maybeUpgraded.isBlank()) {
                        maybeUpgraded.trim()
                    } else null
                // With no media prompt the reply is treated as plain text, together with the
                // sources of the last request.
                if (mediaJsonForStore == null) {
                    val sources = textProviderRouter.getLastGroundingSources()
                    activity?.runOnUiThread {
                        CombineJsonResponse(maybeUpgraded, sources, messages, recycler)
                    }
                    return@launch
                }
                // With no network the reply is dropped, but the user row stays stored.
                if (!isInternetAvailable(requireContext())) {
                    activity?.runOnUiThread { chatAdapter?.setResponding(false) }
                    return@launch
                }
                // Set before the hand-off so the finally block leaves the responding state to the
                // image paths.
                committedAssistantMessage = true
                if (hasChart) {
                    addGeneratedMessage(maybeUpgraded, parsed.detectedContent, mediaJsonForStore, messages, recycler)
                } else {
                    activity?.runOnUiThread {
                        chatAdapter?.setResponding(true)
                        // If there is no adapter, the fallback count of 1 scrolls to position 0.
                        recycler.scrollToPosition((recycler.adapter?.itemCount ?: 1) - 1)
                        appendResponseMessage(mediaJsonForStore, messages, recycler)
                    }
                }
            } catch (e: Exception) {
                // Any exception gets the same toast and error item as a failed result.
                android.util.Log.e("AIError", "Error in runGemini: ${e.message}", e)
                activity?.runOnUiThread {
                    CustomToast.show(this@SavedChatFragment, R.string.connection_error)
                    chatAdapter?.addMessageOnly(
                        context?.let { ctx ->
                            Messages(
                                ctx,
                                mutableListOf(
                                    getString(
                                        R.string.error_message,
                                        e.message ?: "connection error",
                                    ),
                                ),
                                false,
                                messages.size,
                                true,
                                Messages.TYPE_ERROR,
                            )
                        },
                    )
                    recycler.scrollToPosition(messages.size - 1)
                }
            } finally {
                if (!committedAssistantMessage) {
                    activity?.runOnUiThread {
                        chatAdapter?.setResponding(false)
                    }
                }
            }
        }
    }

    companion object {
        /** The message text without markdown marks, as search compares it. */
        fun cleanText(text: String) = text.replace(Regex("[*_`#>~]"), "")
    }
}
