/*
 * Round-trips chats through ChatDatabaseHelper on the Robolectric application. Two chats are
 * inserted with their messages, then listing, reopening and deleting are checked. Deleting one
 * chat must remove its messages and leave the other chat and its single message as they were.
 */
package data

import org.robolectric.RuntimeEnvironment
import app.chats.ChatDatabaseHelper
import app.chats.insertMessage
import app.latex.GroundingSourcesJson
import com.norrania.gemmy.data.GroundingSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatDatabaseTest {

    @Test
    fun chatIsStoredListedReopenedAndDeletedWithItsMessages() {
        val db = ChatDatabaseHelper(RuntimeEnvironment.getApplication())
        val chatId = db.insertChat("Trip plan", null)
        db.insertMessage(chatId, "Plan a trip", null, null, null, true)
        val sources = listOf(GroundingSource("Guide", "https://guide.example/rome", "guide.example"))
        // Grounding sources are stored as the JSON string from GroundingSourcesJson and must come
        // back on reopen as an equal list of GroundingSource objects.
        db.insertMessage(chatId, "Rome in 3 days", isSentByUser = false, groundingSources = GroundingSourcesJson.toJson(sources), modelLabel = "Flash")
        val other = db.insertChat("Other", "image")
        db.insertMessage(other, "a cat", null, null, null, true)

        // The titles are compared as sets, so the order that listChats returns is not part of what
        // is checked.
        assertEquals(listOf("Other", "Trip plan").toSet(), db.listChats().map { it.title }.toSet())
        val reopened = db.getChat(chatId)!!
        assertEquals(listOf("Plan a trip", "Rome in 3 days"), reopened.messages.map { it.text })
        assertEquals(listOf(true, false), reopened.messages.map { it.isSentByUser })
        assertEquals(sources, reopened.messages[1].groundingSources)
        assertEquals("Flash", reopened.messages[1].modelLabel)

        db.deleteChat(chatId)
        assertNull(db.getChat(chatId))
        // getMessages on the deleted id must give an empty list, with no error.
        assertTrue(db.getMessages(chatId).isEmpty())
        assertEquals(1, db.countChats())
        assertEquals(1, db.getMessages(other).size)
    }
}
