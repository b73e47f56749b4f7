package chatstate

import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.data.Messages
import com.norrania.gemmy.ui.image.ImageChatFragment

/** What an image-chat row's actions work on: the chat list, its messages and the screen. */
class ChatViewState(
    val recyclerView: RecyclerView,
    val messageList: ArrayList<Messages>,
    val imageChatFragment: ImageChatFragment
)
