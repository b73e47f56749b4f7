/*
 * Handles a failed text-chat request by giving one credit through creditManager, adding a
 * localized error text to the chat as a message, redrawing the list, and turning the send controls
 * back on.
 */
package com.norrania.gemmy.ui.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.data.Messages
import com.norrania.gemmy.utility.ErrorMessageHelper
import java.util.ArrayList

internal fun SavedChatFragment.appendErrorMessage(
    exception: Throwable,
    loadedMessages: ArrayList<Messages>,
    recyclerView: RecyclerView,
) {
    creditManager.addCredit(1)
    val errorText =
        ErrorMessageHelper.getMessage(
            requireContext(),
            exception,
            ErrorMessageHelper.ErrorContext.TEXT_CHAT,
        )
    // The error message gets a random id and goes only into loadedMessages; unlike
    // appendResponseMessage, nothing is written through dbHelper.
    val errorMessage =
        Messages(
            id =
                java.util.Random()
                    .nextLong(),
            chatId = chat.id,
            text = errorText,
        )
    loadedMessages.add(errorMessage)
    recyclerView.adapter?.notifyDataSetChanged()
    sendMsgSaved.visibility = View.VISIBLE
    loadMsgSaved.visibility = View.GONE
    sendSavedBtn.isClickable = true
    sendSavedBtn.isEnabled = true
    // Animations are switched off after the full refresh.
    chatAdapter?.setAnimationsEnabled(false)
}
