/*
 * Binds each entry of messages as a user row or a model row, depending on isSentByUser. The
 * model's reply text goes through four parsers in turn to get the shown text and any export data.
 * Every button only forwards to listener. The read-aloud fields and searchQuery are read during
 * binding, so whoever changes them must rebind the affected rows.
 */
package com.norrania.gemmy.adapter

import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.SeekBar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.host.ChatHost
import app.latex.ContentParser
import app.latex.MathParser
import app.latex.ReferenceParser
import app.latex.TableParser
import com.norrania.gemmy.R
import com.norrania.gemmy.data.Messages
import latex.markdownToSpannable

/**
 * The chat's message rows: the user's text, images and document name; the model's reply as
 * styled text (or its generated image) with its web sources and actions. The reply being read
 * aloud shows pause/stop and a seek bar. The newest reply tells [host] when it starts and ends
 * showing while animation is on.
 */
class MessageAdapter(
    val lifecycleOwner: LifecycleOwner,
    val messages: ArrayList<Messages>,
    val listener: MessageActionListener,
    val host: ChatHost
) : RecyclerView.Adapter<MessageViewHolder>() {

    /**
     * The row being read aloud, or -1 when no row is.
     */
    var ttsPosition = -1
    var ttsActive = false
    var ttsPaused = false
    var searchQuery: String? = null
    /**
     * This is one-shot: the bind that fires the typing callbacks clears it.
     */
    private var animationEnabled = false

    fun setAnimationEnabled(enabled: Boolean) {
        animationEnabled = enabled
    }

    /** Clears the read-aloud state and redraws the row that had it. */
    fun resetTts() {
        val previous = ttsPosition
        ttsPosition = -1
        ttsActive = false
        ttsPaused = false
        // No payload overload is defined, so this triggers a full rebind. The range check skips a
        // position that went stale after messages shrank.
        if (previous >= 0 && previous < messages.size) notifyItemChanged(previous, "tts_update")
    }

    override fun getItemCount() = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
        MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]
        if (message.isSentByUser) bindUser(holder, message) else bindModel(holder, message, position)
    }

    private fun bindUser(holder: MessageViewHolder, message: Messages) {
        holder.userBubble.visibility = View.VISIBLE
        holder.aiBubble.visibility = View.GONE
        // The text is set even when hidden, so a recycled row never keeps older text.
        holder.userText.visibility = if (message.isTextHidden || message.text.isEmpty()) View.GONE else View.VISIBLE
        holder.userText.text = highlight(message.text)
        showImage(holder.userImage1, message.imagePath1)
        showImage(holder.userImage2, message.imagePath2)
        holder.userPdf.visibility = if (message.pdfName.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.userPdf.text = message.pdfName
    }

    private fun bindModel(holder: MessageViewHolder, message: Messages, position: Int) {
        holder.userBubble.visibility = View.GONE
        holder.aiBubble.visibility = View.VISIBLE
        val imagePath = message.imagePath1
        // A reply with neither an image nor text is still pending, so the typing dots show instead
        // of the action bar.
        val waiting = imagePath == null && message.text.isEmpty()
        holder.typingDots.visibility = if (waiting) View.VISIBLE else View.GONE
        holder.actionBar.visibility = if (waiting) View.GONE else View.VISIBLE
        showImage(holder.aiImage, imagePath)
        holder.saveImageButton.visibility = if (imagePath != null) View.VISIBLE else View.GONE
        // Without an image both views are hidden, so no older listener on them can be reached.
        if (imagePath != null) {
            holder.aiImage.setOnClickListener { listener.showImageOptions(imagePath) }
            holder.saveImageButton.setOnClickListener { listener.saveImageToGallery(imagePath) }
        }

        // Each parser takes the text the previous one left. documents, tables and slides are kept
        // for the export menu. A null detectedContent becomes an empty string, which hides the
        // reply text.
        val documents = ReferenceParser.parse(message.text)
        val tables = MathParser.parse(documents.text)
        val slides = TableParser.parse(tables.text)
        val shown = ContentParser.parse(slides.text).detectedContent ?: ""
        holder.aiText.visibility = if (imagePath != null || shown.isEmpty()) View.GONE else View.VISIBLE
        holder.aiText.text = highlight(markdownToSpannable(null, shown))

        val sources = message.groundingSources
        holder.sourcesText.visibility = if (sources.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!sources.isNullOrEmpty()) {
            val text = SpannableStringBuilder(holder.itemView.context.getString(R.string.sources_label))
            for (source in sources) {
                text.append("\n")
                val start = text.length
                text.append(source.domain)
                // The title follows a dash only when it differs from the domain. One URLSpan
                // covers both, so a tap on either opens source.url.
                if (source.title != source.domain) text.append(" \u2014 ").append(source.title)
                text.setSpan(URLSpan(source.url), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            holder.sourcesText.text = text
            // Without this movement method the links are drawn but ignore taps.
            holder.sourcesText.movementMethod = LinkMovementMethod.getInstance()
        }

        holder.copyButton.setOnClickListener { listener.copyMessage(message) }
        holder.shareButton.setOnClickListener { listener.shareMessage(message) }
        holder.regenerateButton.setOnClickListener { listener.regenerateResponse(message) }
        holder.reportButton.setOnClickListener { listener.showConversationDialog(message) }

        // The listeners below capture this value at bind time. For example, with ttsActive true
        // and ttsPosition 3, only row 3 shows the stop and seek controls, and its button toggles
        // playback instead of starting speech.
        val speaking = ttsActive && ttsPosition == position
        holder.playPauseButton.setImageResource(
            if (speaking && !ttsPaused) R.drawable.pause_alt_svgrepo_com else R.drawable.play_button
        )
        holder.playPauseButton.setOnClickListener {
            // bindingAdapterPosition gives the row's current place, which can differ from the
            // bound position after rows move.
            if (speaking) listener.togglePlayback() else listener.speakMessage(message, holder.bindingAdapterPosition)
        }
        holder.stopSpeechButton.visibility = if (speaking) View.VISIBLE else View.GONE
        holder.stopSpeechButton.setOnClickListener { listener.stopSpeech() }
        holder.seekBar.visibility = if (speaking) View.VISIBLE else View.GONE
        holder.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(bar: SeekBar) {}
            // Only the position where the user lets go is sent; progress while dragging is
            // ignored.
            override fun onStopTrackingTouch(bar: SeekBar) = listener.seekAudio(bar.progress)
        })

        val document = documents.document
        val table = tables.table
        val presentation = slides.presentation
        holder.exportButton.visibility = if (document != null || table != null || presentation != null) View.VISIBLE else View.GONE
        holder.exportButton.setOnClickListener { anchor ->
            val menu = PopupMenu(anchor.context, anchor)
            // Ids 0 to 4 name the exports. Each item is added only when its source is non-null,
            // which is why the assertions below hold. For example, a reply with a document and a
            // table offers PDF, Word, Excel and CSV.
            if (document != null) {
                menu.menu.add(0, 0, 0, "PDF")
                menu.menu.add(0, 1, 1, "Word")
            }
            if (table != null) {
                menu.menu.add(0, 2, 2, "Excel")
                menu.menu.add(0, 3, 3, "CSV")
            }
            if (presentation != null) menu.menu.add(0, 4, 4, "PowerPoint")
            menu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    0 -> listener.exportDocumentAsPdf(document!!.title, document.content)
                    1 -> listener.exportDocumentAsDocx(document!!.title, document.content)
                    // Both table exports pass the table's csv text.
                    2 -> listener.exportTableAsExcel(table!!.title, table.csv)
                    3 -> listener.exportTableAsCsv(table!!.title, table.csv)
                    else -> listener.exportPresentationAsPptx(presentation!!.title, presentation.slides)
                }
                true
            }
            menu.show()
        }

        // This fires only once, for the last row that has content. The flag is cleared first, so
        // rebinding that row does nothing until setAnimationEnabled(true) is called again.
        // onTypingFinished is posted to the row's queue, so it runs after this bind returns.
        if (animationEnabled && position == messages.size - 1 && !waiting) {
            animationEnabled = false
            host.onTypingStarted()
            holder.itemView.post { host.onTypingFinished() }
        }
    }

    private fun showImage(view: android.widget.ImageView, path: String?) {
        view.visibility = if (path != null) View.VISIBLE else View.GONE
        // A file that decodeFile cannot read gives null, which leaves the view blank.
        if (path != null) view.setImageBitmap(BitmapFactory.decodeFile(path))
    }

    /** Marks each place the in-chat search query occurs. */
    private fun highlight(text: CharSequence): CharSequence {
        val query = searchQuery
        // A null or blank query returns the text untouched.
        if (query.isNullOrBlank()) return text
        val out = SpannableStringBuilder(text)
        var index = text.toString().indexOf(query, ignoreCase = true)
        while (index >= 0) {
            out.setSpan(BackgroundColorSpan(Color.YELLOW), index, index + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The search resumes past each match, so matches never overlap: "aa" in "aaaa" marks
            // offsets 0 and 2. Case is ignored.
            index = text.toString().indexOf(query, index + query.length, ignoreCase = true)
        }
        return out
    }
}
