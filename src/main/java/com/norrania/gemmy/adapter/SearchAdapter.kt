/*
 * Backs the chat-history list: rows are drawn only from activeList, and each row hands its
 * ChatModel to the HistoryItemCallback on tap or long press. Whoever filters must change
 * activeList and then notify the adapter, since counting and binding never look at fullList.
 */
package com.norrania.gemmy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.R
import com.norrania.gemmy.data.ChatModel
import dialogs.HistoryItemCallback

/**
 * The history list: every stored chat in [fullList], the ones the search keeps in [activeList].
 * A row shows the title and the last message; a tap opens the chat, a long press its options.
 */
class SearchAdapter(
    val fullList: ArrayList<ChatModel>,
    val callback: HistoryItemCallback
) : RecyclerView.Adapter<SearchAdapter.ChatViewHolder>() {

    /**
     * Starts as a separate list holding every chat, so narrowing it for a search leaves fullList
     * intact, though both share the same ChatModel objects.
     */
    var activeList: ArrayList<ChatModel> = ArrayList(fullList)

    class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.historyItemTitle)
        val preview: TextView = itemView.findViewById(R.id.historyItemPreview)
    }

    override fun getItemCount() = activeList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChatViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history_chat, parent, false))

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val chat = activeList[position]
        holder.title.text = chat.title
        // A chat with no messages shows an empty preview.
        holder.preview.text = chat.messages.lastOrNull()?.text.orEmpty()
        holder.itemView.setOnClickListener { callback.onChatClick(chat) }
        holder.itemView.setOnLongClickListener {
            callback.onChatLongClick(chat)
            // Returning true consumes the long press, so no tap is delivered after it.
            true
        }
    }
}
