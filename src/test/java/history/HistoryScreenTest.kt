/*
 * Stores two chats before each test, starts MainActivity as a returning user and reaches the
 * history screen through home's shortcut. Rows are read from the children the RecyclerView has
 * laid out. The tests then search, open, delete and view a chat through the same views a user
 * would touch. The trip id is kept so the deletion can be checked directly in the database.
 */
package history

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chats.ChatDatabaseHelper
import app.chats.insertMessage
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.ui.chat.ChatFragment
import com.norrania.gemmy.ui.history.HistoryChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** History from the start: home's history shortcut, the stored chats, search, open and delete. */
@RunWith(RobolectricTestRunner::class)
class HistoryScreenTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var db: ChatDatabaseHelper
    private var trip = 0L

    @Before
    fun storedChats() {
        context.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        db = ChatDatabaseHelper(context)
        trip = db.insertChat("Trip plan", null)
        // Only this chat mentions Rome, and only in its message text, since its title is Trip
        // plan. The search test relies on both facts.
        db.insertMessage(trip, "Plan a trip to Rome", isSentByUser = true)
        db.insertMessage(trip, "Rome in 3 days")
        val cats = db.insertChat("Cats", null)
        db.insertMessage(cats, "Tell me about cats", isSentByUser = true)
    }

    private fun openHistory(): Pair<MainActivity, HistoryChatFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling after the build lets pending startup work finish before the shortcut is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.historyShortcut).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .childFragmentManager.fragments.last() as HistoryChatFragment
        return activity to fragment
    }

    /**
     * childCount counts only attached rows, which is enough for two chats. Their order is not
     * fixed, so the listing test compares a set.
     */
    private fun rows(fragment: HistoryChatFragment): List<String> {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recy_hist)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.historyItemTitle).text.toString() }
    }

    @Test
    fun listsStoredChatsAndSearchNarrowsThem() {
        val (_, fragment) = openHistory()
        assertEquals(setOf("Trip plan", "Cats"), rows(fragment).toSet())
        // Lowercase rome must match the capitalised Rome inside a message, so search ignores case
        // and looks beyond titles.
        fragment.requireView().findViewById<EditText>(R.id.search_input).setText("rome")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Trip plan"), rows(fragment))
    }

    @Test
    fun openingAChatShowsItsMessages() {
        val (activity, fragment) = openHistory()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recy_hist)
        // The row is found by its title rather than its position, because the list order is not
        // asserted.
        list.getChildAt(rows(fragment).indexOf("Trip plan")).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.navigation_chat, activity.navController.currentDestination?.id)
        val chat = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .childFragmentManager.fragments.last() as ChatFragment
        assertEquals(listOf("Plan a trip to Rome", "Rome in 3 days"), chat.viewModel.chatMessages.map { it.text })
    }

    @Test
    fun deletingAChatRemovesItAndItsMessages() {
        val (_, fragment) = openHistory()
        val root = fragment.requireView()
        val list = root.findViewById<RecyclerView>(R.id.recy_hist)
        // A long click opens the options. deleteChatOption and then btn_delete must both be
        // clicked to carry out the delete.
        list.getChildAt(rows(fragment).indexOf("Trip plan")).performLongClick()
        root.findViewById<View>(R.id.deleteChatOption).performClick()
        root.findViewById<View>(R.id.btn_delete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Cats"), rows(fragment))
        // After the delete, deletedTab shows and the overlay hides. The chat is gone from both the
        // list and the database.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.deletedTab).visibility)
        assertEquals(View.GONE, fragment.overlayer.visibility)
        assertEquals(listOf("Cats"), db.listChats().map { it.title })
        assertTrue(db.getMessages(trip).isEmpty())
    }

    @Test
    fun viewingAChatShowsItsConversationInADialog() {
        val (_, fragment) = openHistory()
        val root = fragment.requireView()
        root.findViewById<RecyclerView>(R.id.recy_hist).getChildAt(rows(fragment).indexOf("Trip plan")).performLongClick()
        root.findViewById<View>(R.id.viewChatOption).performClick()
        // The dialog is taken as the latest one Robolectric recorded. It must be a
        // ChatHistoryDialog that shows both messages of the chat.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as dialogs.ChatHistoryDialog
        assertTrue(dialog.isShowing && dialog.promptText.text.contains("Plan a trip to Rome") && dialog.promptText.text.contains("Rome in 3 days"))
    }
}
