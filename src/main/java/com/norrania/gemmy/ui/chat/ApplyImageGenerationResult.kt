/*
 * Replaces the message matching messageId with one holding imagePrompt as text and savedPath as
 * imagePath1, stores both unless private mode is on, redraws the list, and swaps the loading view
 * back for the send button.
 */
package com.norrania.gemmy.ui.chat

import app.chats.insertMessage
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.data.Messages

internal suspend fun ChatFragment.applyImageGenerationResult(
    messages: MutableList<Messages>,
    imagePrompt: String,
    messageId: Long,
    savedPath: String,
    recycler: RecyclerView
) {
    val aiMsgIndex = messages.indexOfFirst { it.id == messageId }
    // An unknown messageId skips the update and the database write, but the controls are still
    // restored.
    if (aiMsgIndex >= 0) {
        val updatedMsg = Messages(
            id = messageId,
            chatId = viewModel.chatId,
            text = imagePrompt,
            imagePath1 = savedPath
        )
        messages[aiMsgIndex] = updatedMsg
        if (!viewModel.isPrivateMode) {
            dbHelper.insertMessage(viewModel.chatId, imagePrompt, savedPath, null, null, false)
        }
        recycler.adapter?.notifyDataSetChanged()
    }
    messageAdapter?.setAnimationEnabled(false)
    sendMsgChat.visibility = View.VISIBLE
    loadMsgChat.visibility = View.GONE
}
