/*
 * Shows each message's text in a plain TextView built in code, with one extra row at the end while
 * responding is set. setResponding and addMessageOnly both redraw every row.
 */
package com.norrania.gemmy.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.data.Messages

/**
 * Rows of a reopened chat: one text row per message, and a typing row while a reply is awaited.
 */
class SavedChatAdapter(val messages: ArrayList<Messages>) : RecyclerView.Adapter<SavedChatAdapter.Holder>() {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    var searchQuery: String? = null
    /** The screen's handler of row actions (report the chat, a table row). */
    lateinit var callback: Callback

    interface Callback {
        val fragment: com.norrania.gemmy.ui.chat.SavedChatFragment
        fun onTableRowClick(first: String, second: String)
    }
    private var responding = false

    fun setResponding(responding: Boolean) {
        this.responding = responding
        notifyDataSetChanged()
    }

    /** Shows a message that is not stored (an error line); null is ignored. */
    fun addMessageOnly(message: Messages?) {
        if (message == null) return
        messages.add(message)
        notifyDataSetChanged()
    }

    /** Rows here are not animated, so there is nothing to switch. */
    fun setAnimationsEnabled(enabled: Boolean) {}

    /**
     * For example, with three messages and responding true the count is 4, and position 3 has no
     * message.
     */
    override fun getItemCount() = messages.size + if (responding) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // getOrNull returns null for that extra row, so it shows an ellipsis instead of throwing.
        holder.text.text = messages.getOrNull(position)?.text ?: "…"
    }
}
