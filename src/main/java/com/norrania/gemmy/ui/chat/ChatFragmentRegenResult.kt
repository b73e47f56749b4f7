/*
 * A ChatFragment extension for a successful regeneration. It adds the reply to the list, stores it
 * unless private mode is on, and returns the composer to its send state.
 */
package com.norrania.gemmy.ui.chat

import app.chats.insertMessage
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.data.Messages

internal fun ChatFragment.regenResult(
    responseText: String,
    messages: MutableList<Messages>,
    recycler: RecyclerView
){

    // A random id only for the in-memory copy. The stored row gets no id from here.
    val newId = java.util.Random().nextLong()
    sendMsgChat.visibility = android.view.View.VISIBLE
    loadMsgChat.visibility = android.view.View.GONE
    // Clearing isLoading stops later code from treating a request as still in flight.
    preferences.edit().putBoolean("isLoading", false).apply()
    // The reply keeps the current pdfName so it shows with the same attached document.
    val responseMessage = Messages(
        id = newId, chatId = chatId, responseText,
        null, null,
        pdfName = pdfName, false, false, false
    )
    // The list is updated before the database, and the adapter refresh below covers the change.
    messages.add(responseMessage)
    // Temporary chats stay only in memory and are never written to the database.
    if (!viewModel.isPrivateMode) {
        dbHelper.insertMessage(
            chatId,
            responseMessage.text,
            null,
            null,
            pdfName = pdfName,
            false
        )
    }
    // A full refresh, followed by re-enabling the send button.
    recycler.adapter?.notifyDataSetChanged()
    sendMsgBtn.isClickable = true
    sendMsgBtn.isEnabled = true

}
