/*
 * A ChatFragment extension for a failed regeneration. It refunds a credit, adds a text-chat error
 * bubble to the list and returns the composer to its send state.
 */
package com.norrania.gemmy.ui.chat

import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.data.Messages
import com.norrania.gemmy.utility.ErrorMessageHelper

internal fun ChatFragment.regenError(
    ex: Exception,
    messages: MutableList<Messages>,
    recycler: RecyclerView
){

    // A failed regeneration gives back one credit.
    creditManager.addCredit(1)
    // The text is chosen for the text-chat context, so it reads like a chat reply error.
    val errorMessage = ErrorMessageHelper.getMessage(
        requireContext(),
        ex,
        ErrorMessageHelper.ErrorContext.TEXT_CHAT
    )
    // Error replies are shown but, unlike successful ones, never inserted into the database.
    val errorResponseMessage = Messages(
        id = java.util.Random().nextLong(),
        chatId = chatId,
        text = errorMessage,
        null,
        null,
        pdfName = null,
        false,
        false,
        false
    )
    messages.add(errorResponseMessage)
    // A full refresh rather than an insert notification.
    recycler.adapter?.notifyDataSetChanged()
    // The same steps as restoreSendControls: the loading dots give way to the send button and it
    // becomes clickable again.
    sendMsgChat.visibility = android.view.View.VISIBLE
    loadMsgChat.visibility = android.view.View.GONE
    sendMsgBtn.isClickable = true
    sendMsgBtn.isEnabled = true
    // Animation is turned off after the error bubble is added.
    messageAdapter?.setAnimationEnabled(false)

}
