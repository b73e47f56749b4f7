package dialogs

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.R
import com.norrania.gemmy.adapter.SearchAdapter
import com.norrania.gemmy.data.ChatModel
import com.norrania.gemmy.ui.history.HistoryChatFragment
import com.norrania.gemmy.ui.more.HideRunnable

/**
 * The parameter order picks the mode. Mode 0 opens the confirmation, and mode 1 performs the
 * deletion.
 */
class ChatDeleteListener : View.OnClickListener {
    val mode: Int
    val rootView: View
    val dialogLayout: ConstraintLayout
    val historyFragment: HistoryChatFragment
    val chat: ChatModel
    val recyclerView: RecyclerView

    // Opens the delete confirmation dialog
    constructor(
        rootView: View,
        dialogLayout: ConstraintLayout,
        historyFragment: HistoryChatFragment,
        chat: ChatModel,
        recyclerView: RecyclerView
    ) {
        mode = 0
        this.rootView = rootView
        this.dialogLayout = dialogLayout
        this.historyFragment = historyFragment
        this.chat = chat
        this.recyclerView = recyclerView
    }

    // Confirms the deletion; dialogLayout is the delete_dialog layout
    constructor(
        dialogLayout: ConstraintLayout,
        historyFragment: HistoryChatFragment,
        chat: ChatModel,
        recyclerView: RecyclerView,
        rootView: View
    ) {
        mode = 1
        this.dialogLayout = dialogLayout
        this.historyFragment = historyFragment
        this.chat = chat
        this.recyclerView = recyclerView
        this.rootView = rootView
    }

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // Get the delete_dialog layout
                val deleteDialogView = rootView.findViewById<ConstraintLayout>(R.id.delete_dialog)

                // Hide the channel options dialog and show the delete_dialog layout
                dialogLayout.visibility = View.GONE
                // The overlay stays visible while the confirmation is open. Both cancel and delete
                // hide it again.
                historyFragment.overlayer.visibility = View.VISIBLE
                deleteDialogView.visibility = View.VISIBLE

                // Find the Cancel and Delete buttons within delete_dialog
                val cancelButton = deleteDialogView.findViewById<TextView>(R.id.btn_cancel)
                val deleteButton = deleteDialogView.findViewById<TextView>(R.id.btn_delete)

                // Set up the Delete button listener to proceed with channel deletion
                deleteButton.setOnClickListener(
                    ChatDeleteListener(deleteDialogView, historyFragment, chat, recyclerView, rootView))

                // Set up the Cancel button listener to close the delete_dialog layout
                cancelButton.setOnClickListener(OverlayClickListener(historyFragment, deleteDialogView, 1))
            }
            else -> {
                dialogLayout.visibility = View.GONE
                historyFragment.overlayer.visibility = View.GONE

                // Remove the channel from the database
                historyFragment.dbHelper.deleteChat(chat.id)

                // Remove the channel from the SearchAdapter list and notify the adapter
                (recyclerView.adapter as? SearchAdapter)?.let { adapter ->
                    adapter.fullList.remove(chat)

                    // Update activeList and find the index of the chat in activeList
                    adapter.activeList.let { list ->
                        val activeListIndex = list.indexOf(chat)
                        // indexOf returns -1 when the item is not in activeList. In that case
                        // there is nothing to remove or notify.
                        if (activeListIndex >= 0) {
                            // Remove the channel from activeList and notify the adapter
                            list.removeAt(activeListIndex)
                            // Only the one removed row is notified, so the other rows keep their
                            // positions and the removal animates.
                            adapter.notifyItemRemoved(activeListIndex)
                        }
                    }
                }

                // Show the deletedTab
                val deletedTabView = rootView.findViewById<LinearLayout>(R.id.deletedTab)
                deletedTabView.visibility = View.VISIBLE

                // Close button in deletedTab
                val closeDeletedTab = deletedTabView.findViewById<ImageView>(R.id.closeDeletedTab)

                // Set the close button to hide the deletedTab
                closeDeletedTab.setOnClickListener {
                    deletedTabView.visibility = View.GONE
                }

                // Auto-hide deletedTab after 2 seconds using Handler
                Handler().postDelayed(HideRunnable(deletedTabView), 2000)
            }
        }
    }
}
