/*
 * Replaces the in-memory chat message with a given id, either with a saved image and its prompt or
 * with fallback text, then takes the input area out of its loading state. Both functions find the
 * entry by aiMessageId, overwrite it with a new Messages object, pass the same content to
 * dbHelper.insertMessage and rebind the whole list.
 */
package com.norrania.gemmy.ui.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chats.insertMessage
import com.norrania.gemmy.data.Messages

internal suspend fun updateSavedImageMessage(
    messages: MutableList<Messages>,
    prompt: String,
    aiMessageId: Long,
    fragment: SavedChatFragment,
    savedImagePath: String,
    recycler: RecyclerView,
) {
    val index = messages.indexOfFirst { it.id == aiMessageId }
    // If the id is not in the list, nothing is replaced or stored, but the controls below are
    // still reset.
    if (index >= 0) {
        val chatId = fragment.chat.id
        val updatedMessage =
            Messages(
                id = aiMessageId,
                chatId = chatId,
                text = prompt,
                imagePath1 = savedImagePath,
            )
        messages[index] = updatedMessage
        fragment.dbHelper.insertMessage(fragment.chat.id, prompt, savedImagePath, null, null, false)
        // notifyDataSetChanged rebinds every row rather than only the changed index.
        recycler.adapter?.notifyDataSetChanged()
    }
    // Runs whether or not the message was found, turning adapter animations off and showing the
    // send controls again.
    fragment.chatAdapter?.setAnimationsEnabled(false)
    fragment.sendSavedBtn.visibility = View.VISIBLE
    fragment.sendMsgSaved.visibility = View.VISIBLE
    fragment.loadMsgSaved.visibility = View.GONE
}

internal suspend fun updateFallbackMessage(
    messages: MutableList<Messages>,
    aiMessageId: Long,
    fragment: SavedChatFragment,
    fallbackMessage: String,
    recycler: RecyclerView,
) {
    val index = messages.indexOfFirst { it.id == aiMessageId }
    if (index >= 0) {
        val updatedMessage =
            Messages(
                id = aiMessageId,
                chatId = fragment.chat.id,
                text = fallbackMessage,
            )
        messages[index] = updatedMessage
        // The fallback text is stored with no image path.
        fragment.dbHelper.insertMessage(fragment.chat.id, fallbackMessage, null, null, null, false)
        recycler.adapter?.notifyDataSetChanged()
    }
    fragment.chatAdapter?.setAnimationsEnabled(false)
    fragment.sendSavedBtn.visibility = View.VISIBLE
    fragment.sendMsgSaved.visibility = View.VISIBLE
    fragment.loadMsgSaved.visibility = View.GONE
}
