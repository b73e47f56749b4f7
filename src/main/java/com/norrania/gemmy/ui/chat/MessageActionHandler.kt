/*
 * Carries out the actions a user triggers on one chat message: sharing, copying, reading aloud,
 * saving images, exporting documents, showing a report dialog and regenerating a reply. Each
 * method is a MessageActionListener callback. It reads the Messages item and reaches back into the
 * owning ChatFragment for its context, view model, adapter, recycler and helpers. Sharing checks
 * the message in a fixed order (image, document, table, presentation, LaTeX, plain text) and takes
 * the first path that matches. The LaTeX share and PDF export render HTML in an off-screen
 * WebView, and the page signals a render callback through a JavaScript bridge once the math is
 * typeset.
 */
package com.norrania.gemmy.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment

import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.adapter.MessageActionListener
import com.norrania.gemmy.adapter.MessageViewHolder
import com.norrania.gemmy.api.tts.CloudTtsClient
import com.norrania.gemmy.api.tts.TtsVoicePreferences
import com.norrania.gemmy.data.Messages
import com.norrania.gemmy.ui.image.ImageOptionsBottomSheetFragment

import app.latex.MathParser
import app.latex.ReferenceParser
import app.latex.SegmentSplitter
import app.latex.TableParser
import latex.markdownToSpannable

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Holds the chat fragment and its root view for its whole life. rootView is used only to find the
 * copy banner; every other lookup goes through fragment.
 */
class MessageActionHandler(
    val fragment: ChatFragment,
    val rootView: View
) : MessageActionListener {

    /**
     * Each branch returns after it starts a share, so only the first matching kind is shared. A
     * reply that holds both a document and a table is shared as a PDF only.
     */
    override fun shareMessage(message: Messages) {
        // Image reply — share the image file
        if (message.imagePath1 != null && !message.isSentByUser) {
            // Only replies take this path; a user's own image message falls through and is shared
            // by its text. A missing file or a failed decode leaves the bitmap null, and the
            // method returns with no feedback.
            val sourceViewTemp: Bitmap?
            val path = message.imagePath1!!
            val imgFile = File(path)
            sourceViewTemp = if (imgFile.exists()) {
                try {
                    BitmapFactory.decodeFile(path)
                } catch (e: Exception) {
                    Log.e("LoadImage", "Error loading bitmap from $path", e)
                    null
                }
            } else {
                Log.e("LoadImage", "Image file not found: $path")
                null
            }
            if (sourceViewTemp == null) return
            // insertImage adds the bitmap to the shared media store and returns its content URI as
            // a string, or null on failure. That URI is what lets the chosen app read the image.
            val imagePath: String? = MediaStore.Images.Media.insertImage(fragment.requireContext().contentResolver, sourceViewTemp, "shared_image", "share image")
            if (imagePath == null) return
            val imageUri: Uri = Uri.parse(imagePath)
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/png"
            share.putExtra(Intent.EXTRA_STREAM, imageUri)
            fragment.startActivity(Intent.createChooser(share, fragment.getString(R.string.str_share)))

            return
        }

        // Every check below reads this same raw text, so the parsers see the message exactly as
        // stored.
        val rawText = message.text

        // Check if the response contains a document — share as PDF
        val docBlocks = ReferenceParser.parse(rawText)
        // Each parser returns a block set whose matching field is non-null only when that kind is
        // found. The whole block set, not just the field, is handed to the builder.
        val document = docBlocks.document
        if (document != null) {

                // shareBlockAsFile receives the title, file extension and MIME type. The lambda
                // that builds the file content is passed to it rather than run here.
                shareBlockAsFile(
                    fragment, document.title, "pdf", "application/pdf"
                ) {
                    buildPdfShare(fragment, docBlocks)
                }
                return

        }

        // Check if the response contains a table — share as Excel (XLSX)
        val tableBlocks = MathParser.parse(rawText)
        // The same pattern as the document check, using the table field of MathParser's result and
        // the spreadsheet MIME type.
        val table = tableBlocks.table
        if (table != null) {

                shareBlockAsFile(
                    fragment, table.title, "xlsx",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                ) {
                    buildXlsxShare(fragment, tableBlocks)
                }
                return

        }

        // Check if the response contains a presentation — share as PPTX
        val presentationBlocks = TableParser.parse(rawText)
        // The same pattern again, using the presentation field of TableParser's result.
        val presentation = presentationBlocks.presentation
        if (presentation != null) {

                shareBlockAsFile(
                    fragment, presentation.title, "pptx",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                ) {
                    buildPptxShare(fragment, presentationBlocks)
                }
                return

        }

        // Detect LaTeX — render it in a WebView with KaTeX
        if (SegmentSplitter.containsLatex(rawText)) {
            // The WebView is created but never added to a layout; it exists only to render the
            // page. ShareRenderCallback is handed this same WebView so it can act on it after
            // rendering.
            val shareWebView = WebView(fragment.requireContext())
            shareWebView.settings.javaScriptEnabled = true
            val renderCallback = ShareRenderCallback(fragment.requireContext(), shareWebView, 0)
            // The bridge name "Android" must match window.Android in the page script, or
            // onRenderFinished is never reached.
            shareWebView.addJavascriptInterface(
                JavascriptBridge(renderCallback), "Android"
            )

            // Build source chips HTML for LaTeX shares
            val grounding = message.groundingSources
            // Builds one chip per grounding source. A null or empty list yields an empty string,
            // so the body then ends with the message text.
            val groundingHtml = if (!grounding.isNullOrEmpty()) {
                val sb = StringBuilder("<div class=\"sources\"><div class=\"sources-label\">Sources</div><div class=\"sources-list\">")
                for (src in grounding) {
                    // & is replaced first so the entities added after it are not escaped again. A
                    // title such as Q&A <x> becomes Q&amp;A &lt;x>.
                    val safeTitle = src.title.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
                    val safeDomain = src.domain.replace("&", "&amp;").replace("<", "&lt;")
                    val safeUri = src.url.replace("&", "&amp;").replace("\"", "&quot;")
                    sb.append("<a href=\"$safeUri\" class=\"source-chip\">")
                    // The domain is HTML-encoded again for the favicon query, so a quote or
                    // ampersand in it cannot end the src attribute early.
                    sb.append("<img src=\"https://www.google.com/s2/favicons?domain=${TextUtils.htmlEncode(src.domain)}&sz=32\" class=\"source-favicon\" />")
                    sb.append("<span class=\"source-domain\">$safeDomain</span>")
                    // The title is added after the domain only when it differs, so a source titled
                    // with its own domain shows a single label.
                    if (src.title != src.domain) {
                        sb.append("<span class=\"source-title\"> &mdash; $safeTitle</span>")
                    }
                    sb.append("</a>")
                }
                sb.append("</div></div>").toString()
            } else ""

            // The message text is HTML-encoded so any markup shows as text, while $ and backslash
            // are left alone so the KaTeX auto-render script still finds the delimiters. ${'$'}
            // emits a literal dollar inside a Kotlin raw string, and \\( in the raw string becomes
            // \( once the JavaScript literal is parsed. The completion call is guarded, so the
            // page still loads when no bridge is attached.
            val htmlViewer = """
    <!DOCTYPE html><html><head>
    <meta name="viewport" content="width=device-width, initial-scale=1.0"/>
    <link rel="stylesheet" href="https://cdn.jsdelivr.net/npm/katex@0.16.9/dist/katex.min.css">
<script src="https://cdn.jsdelivr.net/npm/katex@0.16.9/dist/katex.min.js"></script>
<script src="https://cdn.jsdelivr.net/npm/katex@0.16.9/dist/contrib/auto-render.min.js"></script>
    <style>
        body { 
            background-color: white;
            color: black;
            font-family: sans-serif; 
            word-wrap: break-word; 
            line-height: 1.5;
        }
        
    .katex-display {
        text-align: left;
        overflow-x: auto;
        white-space: normal;
        word-break: break-word;
        max-width: 100%;
    }
    .katex { font-size: 1.05em; }
        .sources { margin-top: 10px; padding-top: 6px; }
        .sources-label { font-weight: 700; font-size: 11px; color: #888; text-transform: uppercase; letter-spacing: 0.5px; margin-bottom: 6px; }
        .sources-list { display: flex; flex-wrap: wrap; gap: 6px; }
        .source-chip { display: inline-flex; align-items: center; background: #f0f0f5; border: 1px solid #d8d8e0; border-radius: 8px; padding: 4px 10px; text-decoration: none; color: #333; font-size: 11px; line-height: 1.3; }
        .source-favicon { width: 14px; height: 14px; margin-right: 5px; border-radius: 2px; }
        .source-domain { font-weight: 600; }
        .source-title { color: #777; font-weight: 400; }
    </style>
    </head><body>${TextUtils.htmlEncode(rawText)}$groundingHtml</body>
    <script>
        
    document.addEventListener("DOMContentLoaded", function() {
        renderMathInElement(document.body, {
            delimiters: [
                {left: "${'$'}${'$'}", right: "${'$'}${'$'}", display: true},
                {left: "${'$'}", right: "${'$'}", display: false},
                {left: "\\(", right: "\\)", display: false},
                {left: "\\[", right: "\\]", display: true}
            ]
        });
        if (window.Android && typeof window.Android.onRenderFinished === 'function') {
            window.Android.onRenderFinished();
        }
    });
    </script>
    </html>
""".trimIndent()

            // With a null base URL the page has no origin of its own. The stylesheet and scripts
            // load from absolute CDN addresses, so rendering depends on fetching them.
            shareWebView.loadDataWithBaseURL(
                null, htmlViewer, "text/HTML", "UTF-8", null
            )
            return
        }

        // Regular text — share via Android share sheet
        val spannable = markdownToSpannable(null, rawText)
        // Html.toHtml turns the spannable's styles back into tags. The intent carries both that
        // HTML and the plain string, so the receiving app can use whichever it supports.
        val htmlKeepTags = Html.toHtml(spannable, Html.FROM_HTML_MODE_LEGACY)
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/html"
        share.putExtra(Intent.EXTRA_TEXT, spannable.toString())
        share.putExtra(Intent.EXTRA_HTML_TEXT, htmlKeepTags)
        fragment.startActivity(Intent.createChooser(share, fragment.getString(R.string.str_share)))
    }

    /**
     * Shows the copied banner and puts the message on the clipboard in both plain and HTML form.
     */
    override fun copyMessage(message: Messages) {
        val copyTab = rootView.findViewById<LinearLayout>(R.id.copiedTab)
        copyTab.visibility = View.VISIBLE
        // HideViewRunnable hides the banner 2000 ms later unless the close button has already
        // hidden it.
        Handler().postDelayed(HideViewRunnable(copyTab, 0), 2000)
        val btnCloseTab = rootView.findViewById<ImageView>(R.id.closeCopyTab)
        btnCloseTab.setOnClickListener(HideViewClickListener(copyTab, 0))

        val clipboard =
            fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val formattedMarkdownText = markdownToSpannable(null, message.text)
        val formattedHtmlText = Html.toHtml(formattedMarkdownText, Html.FROM_HTML_MODE_LEGACY)
        // newHtmlText stores the plain string and the HTML together under the label Message, so
        // pasting into a rich editor keeps the formatting.
        val clip = ClipData.newHtmlText(
            "Message", formattedMarkdownText.toString(), formattedHtmlText
        )
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Stopping speech is delegated to the fragment's stopGeneration, the same call speakMessage
     * makes before it starts.
     */
    override fun stopSpeech() {
        fragment.stopGeneration()
    }

    // ── TTS / playback control ──

    override fun speakMessage(message: Messages, position: Int) {
        // Whatever stopGeneration ends is stopped before new speech begins. The new job then
        // replaces fragment.streamJob below.
        fragment.stopGeneration()

        val ttsClient = CloudTtsClient.getInstance(fragment.requireContext())
        val lang = TtsVoicePreferences.getLanguageCode()
        // A stored voice name wins. If none is stored, the default voice for the current language
        // code is used.
        val voiceName = TtsVoicePreferences.getSelectedVoiceName(fragment.requireContext())
            ?: TtsVoicePreferences.getDefaultVoice(lang).name
        val speakingRate = TtsVoicePreferences.getSpeakingRate(fragment.requireContext())
        val pitch = TtsVoicePreferences.getPitch(fragment.requireContext())

        // The text goes through SegmentSplitter.toSpeechText before synthesis and is not read raw.
        val cleanText = SegmentSplitter.toSpeechText(message.text)

        // Update TTS state in adapter
        val adapter = fragment.messageAdapter
        // previousIndex is -1 when there is no adapter or no earlier row. Example: speaking row 5
        // while row 3 was active notifies rows 3 and 5, but speaking row 5 again notifies only row
        // 5. The tts_update payload reaches the adapter's bind, so those rows can be updated in
        // part.
        val previousIndex = adapter?.ttsPosition ?: -1
        adapter?.ttsPosition = position
        adapter?.ttsActive = true
        adapter?.ttsPaused = false
        if (previousIndex >= 0 && previousIndex != position) {
            adapter?.notifyItemChanged(previousIndex, "tts_update")
        }
        adapter?.notifyItemChanged(position, "tts_update")

        // The job is kept in fragment.streamJob so the fragment holds a handle to the running
        // speech. The coroutine is bound to the fragment's lifecycle scope.
        fragment.streamJob = fragment.lifecycleScope.launch {
            fragment.speakMessageAtPosition(
                ttsClient, cleanText, lang, voiceName,
                speakingRate, pitch, fragment, position
            )
        }
    }

    /**
     * The client's own isPaused flag decides the direction; the adapter flag is only set to mirror
     * it.
     */
    override fun togglePlayback() {
        val ttsClient = CloudTtsClient.getInstance(fragment.requireContext())
        val isPaused = ttsClient.isPaused

        if (isPaused) {
            ttsClient.resumePlayback()
            fragment.messageAdapter?.ttsPaused = false
        } else {
            ttsClient.pausePlayback()
            fragment.messageAdapter?.ttsPaused = true
        }

        val adapter = fragment.messageAdapter
        if (adapter != null) {
            val ttsPos = adapter.ttsPosition
            // Only a row on screen has a view holder. When the row is off screen, or ttsPosition
            // is -1, the lookup gives null and only the adapter flag changes. The icon shows play
            // while paused and pause while playing.
            val viewHolder = fragment.recycler.findViewHolderForAdapterPosition(ttsPos)
            if (viewHolder is MessageViewHolder) {
                viewHolder.playPauseButton.setImageResource(
                    if (adapter.ttsPaused) R.drawable.play_button
                    else R.drawable.pause_alt_svgrepo_com
                )
            }
        }
    }

    /**
     * The position is passed straight to the client's seekTo.
     */
    override fun seekAudio(position: Int) {
        val ttsClient = CloudTtsClient.getInstance(fragment.requireContext())
        ttsClient.seekTo(position)
    }

    /**
     * A decode failure and a missing file both leave bitmap null, and both end with the failure
     * toast.
     */
    override fun saveImageToGallery(path: String) {
        var bitmap: Bitmap? = null
        val imgFile = File(path)
        if (imgFile.exists()) {
            try {
                bitmap = BitmapFactory.decodeFile(path)
            } catch (e: Exception) {
                Log.e("LoadImage", "Error loading bitmap from $path", e)
            }
        } else {
            Log.e("LoadImage", "Image file not found: $path")
        }
        if (bitmap == null) {
            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.image_generation_failed), Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // The file is named by the current time in milliseconds with a .jpg extension.
            val fileName = "${System.currentTimeMillis()}.jpg"
            // Above Q, that is from API 30 on, the image is written through MediaStore. Q itself
            // and older versions write straight to the public Pictures directory.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
                val resolver: ContentResolver = fragment.requireContext().contentResolver
                val contentValues = android.content.ContentValues()
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                imageUri?.let {
                    // JPEG at quality 100 is the least lossy setting. use closes the stream even
                    // if compress throws.
                    resolver.openOutputStream(it)?.use { stream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    }
                }
            } else {
                @Suppress("DEPRECATION")
                val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val savePath = File(imagesDir, fileName)
                FileOutputStream(savePath).use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                }
            }
            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.saved_successfully), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // Any exception from the insert, stream or compress steps lands here and shows the
            // same failure toast as a missing image.
            Log.e("ChatFragment", "Failed to save image", e)
            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.image_generation_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The path reaches the sheet in its arguments under the key image_path, so it survives the
     * sheet being re-created.
     */
    override fun showImageOptions(path: String) {
        val bottomSheet = ImageOptionsBottomSheetFragment()
        val args = Bundle()
        args.putString("image_path", path)
        bottomSheet.arguments = args
        val tag = "ImageOptionsBottomSheet"
        bottomSheet.show(fragment.parentFragmentManager, tag)
    }

    /**
     * Renders the document off screen like the LaTeX share. Here, though, the body is markdown
     * converted by the fragment, and the page is laid out for print.
     */
    override fun exportDocumentAsPdf(title: String, bodyText: String) {
        val pdfWebView = WebView(fragment.requireContext())
        pdfWebView.settings.javaScriptEnabled = true
        // PdfRenderCallback receives the title along with the WebView, for use after the page
        // reports it is rendered.
        val pdfRenderCallback = PdfRenderCallback(fragment.requireContext(), title, pdfWebView, 0)
        pdfWebView.addJavascriptInterface(JavascriptBridge(pdfRenderCallback), "Android")

        // bodyHtml goes into the page exactly as markdownToHtml returns it, without the htmlEncode
        // step the share path applies.
        val bodyHtml = fragment.markdownToHtml(bodyText)
        // The @page margin boxes put the app name, the export time and "Page n of m" at the foot
        // of each printed page. The time is formatted once, when this string is built, in the
        // pattern month day, year at hour:minute AM/PM for the default locale.
        val htmlViewer = """
<!DOCTYPE html><html><head>
<meta name="viewport" content="width=device-width, initial-scale=1.0"/>
<link rel="stylesheet" href="https://cdn.jsdelivr.net/npm/katex@0.16.9/dist/katex.min.css">
<script src="https://cdn.jsdelivr.net/npm/katex@0.16.9/dist/katex.min.js"></script>
<script src="https://cdn.jsdelivr.net/npm/katex@0.16.9/dist/contrib/auto-render.min.js"></script>
<style>
    @page {
        margin: 40px 48px 60px 48px;
        @bottom-left {
            content: "${fragment.getString(R.string.app_name)}: Chat & Assistant";
            font-size: 9px;
            color: #999;
            font-family: -apple-system, Helvetica, Arial, sans-serif;
        }
        @bottom-center {
            content: "${
            SimpleDateFormat(
                "MMM dd, yyyy 'at' hh:mm a",
                Locale.getDefault()
            ).format(Date())
        }";
            font-size: 9px;
            color: #999;
            font-family: -apple-system, Helvetica, Arial, sans-serif;
        }
        @bottom-right {
            content: "Page " counter(page) " of " counter(pages);
            font-size: 9px;
            color: #999;
            font-family: -apple-system, Helvetica, Arial, sans-serif;
        }
    }
    * { box-sizing: border-box; }
    body {
        font-family: -apple-system, 'Helvetica Neue', Helvetica, Arial, sans-serif;
        font-size: 13px;
        line-height: 1.6;
        color: #1a1a1a;
        background: white;
        margin: 0;
        padding: 20px 24px;
    }
    h1 { font-size: 22px; margin: 16px 0 8px; }
    h2 { font-size: 18px; margin: 12px 0 6px; }
    h3 { font-size: 15px; margin: 10px 0 5px; }
    p { margin: 4px 0; }
    ul, ol { margin: 4px 0; padding-left: 24px; }
    li { margin: 2px 0; }
    blockquote {
        margin: 6px 0;
        padding: 4px 12px;
        border-left: 3px solid #ccc;
        color: #666;
        font-style: italic;
    }
    pre {
        background: #f4f4f4;
        border: 1px solid #e0e0e0;
        border-radius: 4px;
        padding: 10px 12px;
        overflow-x: auto;
        font-size: 12px;
        line-height: 1.4;
    }
    code.inline {
        background: #f0f0f0;
        padding: 1px 4px;
        border-radius: 3px;
        font-size: 12px;
    }
    table {
        border-collapse: collapse;
        width: 100%;
        margin: 8px 0;
        font-size: 12px;
    }
    th, td {
        border: 1px solid #d0d0d0;
        padding: 6px 10px;
        text-align: left;
    }
    th { background: #f5f5f5; font-weight: 600; }
    tr:nth-child(even) { background: #fafafa; }
    strong { font-weight: 700; }
    em { font-style: italic; }
    del { text-decoration: line-through; }
    
    .katex-display {
        text-align: left;
        overflow-x: auto;
        white-space: normal;
        word-break: break-word;
        max-width: 100%;
    }
    .katex { font-size: 1.05em; }
</style>
</head><body>
$bodyHtml
<script>
    
    document.addEventListener("DOMContentLoaded", function() {
        renderMathInElement(document.body, {
            delimiters: [
                {left: "${'$'}${'$'}", right: "${'$'}${'$'}", display: true},
                {left: "${'$'}", right: "${'$'}", display: false},
                {left: "\\(", right: "\\)", display: false},
                {left: "\\[", right: "\\]", display: true}
            ]
        });
        if (window.Android && typeof window.Android.onRenderFinished === 'function') {
            window.Android.onRenderFinished();
        }
    });
</script>
</body></html>
""".trimIndent()

        // Loading starts the render. The bridge call at the end of the page script is the only
        // signal back to PdfRenderCallback.
        pdfWebView.loadDataWithBaseURL(
            null,
            htmlViewer,
            "text/HTML",
            "UTF-8",
            null
        )
    }

    /**
     * Export coroutines run on the view lifecycle's scope, so they are cancelled when the
     * fragment's view is destroyed. The work itself is done by runDocxExport.
     */
    override fun exportDocumentAsDocx(title: String, bodyText: String) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            runDocxExport(fragment, title, bodyText)
        }
    }

    /**
     * slides is an untyped list and is passed through to runPresentationExport unchanged.
     */
    override fun exportPresentationAsPptx(title: String, slides: ArrayList<*>) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            runPresentationExport(fragment, title, slides)
        }
    }

    /**
     * The same pattern as the DOCX export, with the table's markdown text passed on as it is.
     */
    override fun exportTableAsExcel(title: String, tableMarkdownText: String) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            runExcelExport(fragment, title, tableMarkdownText)
        }
    }

    override fun exportTableAsCsv(title: String, tableMarkdownText: String) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            runCsvExport(fragment, title, tableMarkdownText)
        }
    }

    /**
     * Builds a transcript of every message in the chat, not only the tapped one, as a role label,
     * a line break, then the text.
     */
    override fun showConversationDialog(message: Messages) {
        val allMessages = fragment.viewModel.chatMessages
        val userMsgs = allMessages.filter { it.isSentByUser }
        val lastUserMessage = userMsgs.lastOrNull()
        val sb = StringBuilder()
        for (msg in allMessages) {
            val role = if (msg.isSentByUser) fragment.getString(R.string.user_message)
            else fragment.getString(R.string.gemini_response)
            sb.append("$role:\n ${msg.text}\n")
        }
        val conversationText = sb.toString()
        // The attached images are those of the most recent user message. If there is no user
        // message, both paths are null.
        val dialog = ImageReportDialog(
            fragment.requireActivity() as MainActivity,
            conversationText,
            lastUserMessage?.imagePath1,
            lastUserMessage?.imagePath2,
            0
        )
        // Replacing the window background with a transparent drawable removes the default dialog
        // backdrop around the layout.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    override fun regenerateResponse(message: Messages) {
        val f = fragment
        try {
            // The prompt for a reply is the message just before it. If the reply is first or is
            // not in the list, the index is -1 or -2, the lookup throws, and the catch below logs
            // it and ends.
            val messageIndex = f.viewModel.chatMessages.indexOf(message) - 1
            val previousMessage = f.viewModel.chatMessages[messageIndex]

            val creditCount = f.creditManager.getCurrentCredits()
            MainActivity()
            // The network is checked before credits, so an offline attempt costs nothing.
            if (!MainActivity.isNetworkAvailable(f.requireContext())) {
                f.showNoInternetDialog()
                return
            }

            // Each regeneration costs one credit. With zero credits, a buyer (either purchase flag
            // set) goes on without a deduction; anyone else is sent to a credit screen and the
            // method returns.
            if (creditCount > 0) {
                f.creditManager.deductCredit(1)
            } else {
                if (!f.preferences.getBoolean("isBought", false) && !f.preferences.getBoolean("isBoughtFromWeb", false)) {
                    f.hideKeyboard()
                    val config = RemoteConfigLoader.getPaywallVariant(f.requireActivity())
                    // The remote paywall variant picks the screen number. For example, p3 gives 3
                    // and the action action_navigation_chat_to_navigation_credit3, and any other
                    // value falls back to 1.
                    val creditScreen = when (config) {
                        "p1" -> 1
                        "p2" -> 2
                        "p3" -> 3
                        "p5" -> 5
                        else -> 1
                    }
                    val actionId = f.resources.getIdentifier(
                        "action_navigation_chat_to_navigation_credit$creditScreen", "id", f.requireContext().packageName
                    )
                    // getIdentifier returns 0 when no such action exists, and then nothing
                    // navigates. Navigating only from the chat destination keeps a second tap from
                    // pushing the credit screen again.
                    if (actionId != 0 && f.isAdded) {
                        val host =
                            NavHostFragment.findNavController(
                                f
                            )
                        val currentDest = host.currentDestination
                        if (currentDest != null && currentDest.id == R.id.navigation_chat) {
                            RemoteConfigLoader.navigateTo(
                                NavHostFragment.findNavController(
                                    f
                                ), actionId
                            )
                        }
                    }
                    return
                }
            }

            // The send button is disabled and the loading indicator shown before regen runs. The
            // isLoading preference records the same state.
            f.sendMsgBtn.isClickable = false
            f.sendMsgBtn.isEnabled = false
            f.sendMsgBtn.alpha = 0.5f
            f.sendMsgChat.visibility = View.GONE
            f.loadMsgChat.visibility = View.VISIBLE
            f.preferences.edit().putBoolean("isLoading", true).apply()
            f.startDotAnimation()

            // The flag tells regen whether the prompt carried an image in either slot.
            if (previousMessage.imagePath1 != null || previousMessage.imagePath2 != null) {
                f.regen(
                    f.viewModel.chatMessages, f.recycler, previousMessage, true
                )
            } else {
                f.regen(
                    f.viewModel.chatMessages, f.recycler, previousMessage, false
                )
            }
        } catch (e: IndexOutOfBoundsException) {
            Log.e("IOBE", e.message.toString())
        }
    }
}
