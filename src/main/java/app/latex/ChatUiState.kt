/*
 * Most calls pass their arguments straight to ChatFragment extension functions and share its
 * viewModel.chatMessages list, so edits to that list and adapter notifications belong on the main
 * thread. Regenerating, reading .docx text, file sharing and the credit sync are done here.
 * Regenerate trims and refreshes the list on Main, then asks textProviderRouter. The credit syncs
 * copy counters from SharedPreferences into this device's Realtime Database record. Every call
 * needs the fragment attached, because each one reaches its context.
 */
package app.latex

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.data.Messages
import com.norrania.gemmy.services.DeviceIdProvider
import com.norrania.gemmy.ui.chat.ChatFragment
import com.norrania.gemmy.ui.chat.generateImageDirectly
import com.norrania.gemmy.ui.chat.handleImageGeneration2
import com.norrania.gemmy.ui.chat.pickDocumentResult
import com.norrania.gemmy.ui.chat.regenError
import com.norrania.gemmy.ui.chat.regenResult
import com.norrania.gemmy.ui.chat.runGeminiRequest
import com.norrania.gemmy.ui.chat.streamGeminiResponse
import java.io.File
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * The chat screen's model work: one send (text or voice), image generation into the chat,
 * regenerating a reply, documents, sharing and the image-credit sync. The bodies live in the
 * ChatFragment pieces of ui/chat; this class hands each call on to its piece.
 */
class ChatUiState(val fragment: ChatFragment) {

    /**
     * The router is built on first use, so that first use must come while the fragment is
     * attached, or requireContext throws.
     */
    val intentRouter: IntentRouter by lazy { IntentRouter(fragment.requireContext()) }

    suspend fun runGemini(
        userText: String, messages: List<Messages>, imagePath1: String?, imagePath2: String?,
        userMessage: Messages, recycler: RecyclerView, containImage: Boolean, containPdf: Boolean
    ) = fragment.runGeminiRequest(userText, messages, imagePath1, imagePath2, userMessage, recycler, containImage, containPdf)

    /**
     * The two-argument call resolves to the imported top-level streamGeminiResponse, not to this
     * one-argument member. coroutineScope returns only once any child coroutines started in its
     * block have finished.
     */
    suspend fun streamGeminiResponse(text: String) = coroutineScope { streamGeminiResponse(fragment, text) }

    /** An empty model bubble that the generated image will replace. */
    fun addImagePlaceholder(messageId: Long, text: String, imageUris: List<Uri>?, recycler: RecyclerView) {
        // The placeholder's text is the reply without its [IMAGE] block: "Here you go [IMAGE]a
        // cat[/IMAGE]" is stored as "Here you go".
        val messages = fragment.viewModel.chatMessages
        messages.add(Messages(messageId, fragment.viewModel.chatId, ContentParser.parse(text).detectedContent ?: "",
            null, null, null, false, false, false))
        fragment.messageAdapter?.setAnimationEnabled(true)
        // The bubble is appended, so its position is the new last index.
        recycler.adapter?.notifyItemInserted(messages.size - 1)
        fragment.scheduleScrollToBottom()
    }

    /**
     * Both image calls hand on the shared chatMessages list; only this one passes the messageId of
     * an existing bubble.
     */
    suspend fun generateImageForMessage(
        useGemini: Boolean, prompt: String, config: RemoteConfig?, displayText: String,
        imageUris: List<Uri>?, messageId: Long, recycler: RecyclerView
    ) = fragment.handleImageGeneration2(useGemini, prompt, config, displayText, fragment.viewModel.chatMessages, messageId, recycler)

    suspend fun generateImage(
        useGemini: Boolean, prompt: String, config: RemoteConfig?, displayText: String,
        imageUris: List<Uri>?, recycler: RecyclerView
    ) = fragment.generateImageDirectly(useGemini, prompt, config, displayText, fragment.viewModel.chatMessages, recycler)

    /**
     * Asks again for the reply to [message] (a user message): the replies after it leave the list,
     * the new one is added by regenResult, or an error bubble by regenError.
     */
    suspend fun regenerate(withImages: Boolean, message: Messages, messages: ArrayList<Messages>, recycler: RecyclerView) {
        withContext(Dispatchers.Main) {
            // indexOf returns -1 when the message is not in the list, and the loop then removes
            // nothing.
            val index = messages.indexOf(message)
            // Only the model turns right after the message go. For [U0, M1, M2, U3], regenerating
            // U0 removes M1 and M2 and stops at U3.
            while (index >= 0 && messages.size > index + 1 && !messages[index + 1].isSentByUser) {
                messages.removeAt(index + 1)
            }
            // Rows were removed at several positions, so the whole adapter is refreshed at once.
            recycler.adapter?.notifyDataSetChanged()
        }
        try {
            val images = if (withImages) {
                // decodeFile gives null for a missing or unreadable file, and mapNotNull drops it.
                // When every decode fails, ifEmpty turns the empty list into null, so the request
                // goes out as text only.
                listOfNotNull(message.imagePath1, message.imagePath2).mapNotNull { BitmapFactory.decodeFile(it) }
            } else null
            // The request runs on the caller's dispatcher. getOrThrow turns a failed Result into
            // an exception, which routes it to regenError.
            val reply = fragment.textProviderRouter.sendMessage(message.text, images?.ifEmpty { null }).getOrThrow()
            // regenResult and regenError both touch the list and the adapter, so each runs on
            // Main.
            withContext(Dispatchers.Main) { fragment.regenResult(reply, messages, recycler) }
        } catch (e: Exception) {
            Log.e("ChatUiState", "Regenerate failed", e)
            withContext(Dispatchers.Main) { fragment.regenError(e, messages, recycler) }
        }
    }

    /** A chip under an attached document sends its text as the prompt. */
    fun sendingFileSuggestionPrompt(text: String) {
        fragment.input.setText(text)
        // performClick runs the send button's own listener, so the chip's text goes through the
        // same path as typed input.
        fragment.sendMsgBtn.performClick()
    }

    suspend fun setupUiDocument(uri: Uri, root: View) = fragment.pickDocumentResult(uri)

    /** The whole conversation, user and model turns, through the share sheet. */
    fun exportChat() {
        // Each message becomes "<role label>:\n<text>", and messages are joined by a blank line.
        // The labels come from string resources.
        val text = fragment.viewModel.chatMessages.joinToString("\n\n") { msg ->
            val role = if (msg.isSentByUser) fragment.getString(R.string.user_message) else fragment.getString(R.string.gemini_response)
            "$role:\n${msg.text}"
        }
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The chooser lets the user pick the receiving app each time.
        fragment.startActivity(Intent.createChooser(share, fragment.getString(R.string.str_share)))
    }

    /** The text of a .docx: each w:p paragraph on its own line. A binary .doc gives "". */
    fun extractWordText(context: Context, uri: Uri): String {
        // Without a stream, the result is "". ZipInputStream.use closes both streams on every
        // path, including the early return.
        val input = context.contentResolver.openInputStream(uri) ?: return ""
        ZipInputStream(input).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                if (entry.name == "word/document.xml") {
                    // readBytes on a ZipInputStream reads only the current entry, which here is
                    // the main document part.
                    val xml = zip.readBytes().toString(Charsets.UTF_8)
                    // Runs inside one paragraph are joined with no separator: <w:t>Hel</w:t><w:t
                    // xml:space="preserve">lo</w:t> gives "Hello". &amp; is unescaped last, so
                    // "&amp;lt;" ends as "&lt;" and not "<".
                    return xml.split("</w:p>").joinToString("\n") { para ->
                        Regex("<w:t(?:\\s[^>]*)?>([^<]*)</w:t>").findAll(para).joinToString("") { it.groupValues[1] }
                    }.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim()
                }
                entry = zip.nextEntry
            }
        }
        return ""
    }

    /** Writes [raw] to a cache file named [name].[ext] and returns the intent that shares it. */
    suspend fun createShareIntent(name: String, ext: String, raw: String): Intent? = withContext(Dispatchers.IO) {
        try {
            // Files go in cacheDir/shared. mkdirs does nothing when the folder already exists.
            val dir = File(fragment.requireContext().cacheDir, "shared").apply { mkdirs() }
            // Any character that is not a word character, space, dot or hyphen becomes "_":
            // "Q3/Report: v2" with ext "pdf" gives "Q3_Report_ v2.pdf". The same name overwrites
            // the earlier file.
            val file = File(dir, name.replace(Regex("[^\\w .-]"), "_") + "." + ext)
            file.writeBytes(com.norrania.gemmy.ui.chat.exportFileBytes(fragment.requireContext(), name, ext, raw))
            // An extension MimeTypeMap does not know is shared as application/octet-stream. The
            // read-grant flag lets the receiving app open the Uri.
            Intent(Intent.ACTION_SEND)
                .setType(android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, com.norrania.gemmy.ui.chat.shareUriFor(fragment.requireContext(), file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: Exception) {
            // Any failure, a detached fragment included, yields null, so callers must handle the
            // case where there is no intent.
            Log.e("ChatUiState", "Share file failed", e)
            null
        }
    }

    /** Stores the image credits left after a deduction in the usage record of this device. */
    suspend fun syncImageCreditDeduction(prefs: SharedPreferences, today: String, isDaily: Boolean) {
        val updates: MutableMap<String, Any> = HashMap()
        // lastImageReset is written on every deduction, along with the one pool that was charged.
        updates["lastImageReset"] = today
        // The value is read back from prefs, so the deducted count must already be stored there. A
        // missing key is sent as 0. updateChildren leaves the other pool's stored value untouched.
        if (isDaily) updates["dailyImageCredits"] = prefs.getInt("dailyImageCredits", 0)
        else updates["topUpImageCredits"] = prefs.getInt("topUpImageCredits", 0)
        syncUsage(updates)
    }

    /** Stores both image credit counts after a refund. */
    suspend fun syncImageCreditRefund() {
        // Mode 0 is Context.MODE_PRIVATE. A refund sends both pools and leaves lastImageReset
        // alone.
        val prefs = fragment.requireContext().getSharedPreferences("usage_cache", 0)
        val updates: MutableMap<String, Any> = HashMap()
        updates["dailyImageCredits"] = prefs.getInt("dailyImageCredits", 0)
        updates["topUpImageCredits"] = prefs.getInt("topUpImageCredits", 0)
        syncUsage(updates)
    }

    /**
     * Writes to android_device_usage/<deviceId>. await suspends until the database confirms or
     * rejects the write.
     */
    private suspend fun syncUsage(updates: Map<String, Any>) {
        try {
            val deviceId = DeviceIdProvider.getDeviceId(fragment.requireContext())
            com.google.firebase.database.FirebaseDatabase.getInstance()
                .getReference("android_device_usage").child(deviceId).updateChildren(updates).await()
        } catch (e: Exception) {
            // Failures are only logged. The caller is not told, and the local counts stay as they
            // are.
            Log.e("USAGE_LIMITS", "Failed to sync image credits to Realtime Database", e)
        }
    }
}
