/*
 * One instance is shared by all rows of the history list. A click needs only the chat model. A
 * long click wires the options dialog's buttons to that chat before showing it. The root view,
 * dialog and list are only handed on to the delete listener.
 */
package dialogs

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.R
import com.norrania.gemmy.adapter.ActionClickListener
import com.norrania.gemmy.data.ChatModel
import com.norrania.gemmy.ui.history.HistoryChatFragment

/**
 * What a history row does. A click opens the chat where the app reopens a stored chat by its
 * "chatId" argument (the image chat for image chats, the chat screen otherwise); a long click shows
 * the chat's options (delete, cancel) over the overlay.
 */
class HistoryItemCallback(
    val rootView: View,
    val editDialog: ConstraintLayout,
    val fragment: HistoryChatFragment,
    val recyclerView: RecyclerView
) {
    fun onChatClick(chat: ChatModel) {
        // Only a chatType of exactly "image" opens the image chat. Any other value, null included,
        // opens the text chat screen.
        val destination = if (chat.chatType == "image") R.id.nav_imageChat else R.id.navigation_chat
        fragment.findNavController().navigate(destination, bundleOf("chatId" to chat.id))
    }

    fun onChatLongClick(chat: ChatModel) {
        fragment.overlayer.visibility = View.VISIBLE
        editDialog.visibility = View.VISIBLE
        // The listeners are set again on every long click, so each option acts on the chat pressed
        // last rather than on an earlier one.
        fragment.overlayer.setOnClickListener(OverlayClickListener(fragment, editDialog, 0))
        editDialog.findViewById<View>(R.id.deleteChatOption)
            .setOnClickListener(ChatDeleteListener(rootView, editDialog, fragment, chat, recyclerView))
        editDialog.findViewById<View>(R.id.closeEditDialog).setOnClickListener(OverlayClickListener(editDialog, fragment))
        editDialog.findViewById<View>(R.id.viewChatOption).setOnClickListener(ActionClickListener(chat, fragment, 19))
    }
}
