/*
 * Keeps the chat screen's message list and flags in a ViewModel so a recreated view finds them
 * unchanged; callers change the fields directly.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import com.norrania.gemmy.data.Messages

/**
 * The chat screen's state that outlives its view: the messages shown, the stored chat they belong
 * to (-1 before it is created) and whether the chat is kept out of the database.
 */
class ChatViewModel : ViewModel() {
    val chatMessages = ArrayList<Messages>()
    var chatId: Long = -1L
    var isNewChat = true
    var isPrivateMode = false
}
