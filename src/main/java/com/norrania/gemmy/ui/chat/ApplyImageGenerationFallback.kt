/*
 * Replaces the message matching messageId with a text-only Messages built from fallbackText,
 * stores that text unless private mode is on, redraws the list, and restores the send button in
 * place of the loading view.
 */
package com.norrania.gemmy.ui.chat

import app.chats.insertMessage
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.data.Messages

internal suspend fun ChatFragment.applyImageGenerationFallback(
    messages: MutableList<Messages>,
    messageId: Long,
    fallbackText: String,
    recycler: RecyclerView
) {
    val aiMsgIndex = messages.indexOfFirst { it.id == messageId }
    // When no message matches, nothing is replaced or stored, but the controls below are still
    // reset.
    if (aiMsgIndex >= 0) {
        val updatedMsg = Messages(
            id = messageId,
            chatId = viewModel.chatId,
            text = fallbackText
        )
        messages[aiMsgIndex] = updatedMsg
        if (!viewModel.isPrivateMode) {
            dbHelper.insertMessage(viewModel.chatId, fallbackText, null, null, null, false)
        }
        recycler.adapter?.notifyDataSetChanged()
    }
    messageAdapter?.setAnimationEnabled(false)
    sendMsgChat.visibility = View.VISIBLE
    loadMsgChat.visibility = View.GONE
}
