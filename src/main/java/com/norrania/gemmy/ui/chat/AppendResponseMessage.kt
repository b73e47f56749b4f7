/*
 * Adds a model reply to the open saved chat: it builds a message with a random id and
 * pendingChatTitle as pdfName, puts it in the in-memory list, stores the same text and title
 * through dbHelper.insertMessage, then redraws the list and re-enables sending.
 */
package com.norrania.gemmy.ui.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chats.insertMessage
import com.norrania.gemmy.data.Messages
import java.util.ArrayList

internal fun SavedChatFragment.appendResponseMessage(
    responseText: String,
    loadedMessages: ArrayList<Messages>,
    recyclerView: RecyclerView,
) {
    val resultMessageId: Long =
        java.util
            .Random()
            .nextLong()
    sendMsgSaved.visibility = View.VISIBLE
    loadMsgSaved.visibility = View.GONE
    val newMessage =
        Messages(
            id = resultMessageId,
            chatId = chat.id,
            text = responseText,
            pdfName = pendingChatTitle,
        )
    loadedMessages.add(newMessage)
    // resultMessageId is not passed to insertMessage, so that id exists only on the in-memory
    // copy.
    dbHelper.insertMessage(
        chat.id,
        newMessage.text,
        null,
        null,
        pendingChatTitle,
        false,
    )
    recyclerView.adapter?.notifyDataSetChanged()
    sendSavedBtn.isClickable = true
    sendSavedBtn.isEnabled = true
}
