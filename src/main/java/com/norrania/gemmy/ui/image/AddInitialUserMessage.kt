/*
 * Builds the first user message of an image chat from the initial text and picked image URIs. When
 * an application context is available, each URI is copied to local storage on the IO dispatcher;
 * otherwise the URI strings are used as they are. The first two paths fill the message's two image
 * slots, and the message is stored unless the chat is private. The chat title is then refreshed,
 * and an automatic edit may start.
 */
package com.norrania.gemmy.ui.image

import android.util.Log
import app.chats.insertMessage
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.data.Messages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

suspend fun ImageChatFragment.addInitialUserMessage(
    chatMessages: ArrayList<Messages>,
    recycler: RecyclerView,
    shouldStartEditAutomatically: Ref.BooleanRef
) {
    val ctx = context?.applicationContext
    // With no context, nothing is copied and the raw URI strings stand in as paths.
    val initialPaths: List<String> = if (ctx == null) {
        initialUris.map { it.toString() }
    } else {
        val convertedPaths = ArrayList<String>()
        for (uri in initialUris) {
            val gid = chatId
            val path = withContext(Dispatchers.IO) {
                copyRefImageToLocalStorage(ctx, uri, gid)
            }
            // If a copy returns null, the original URI string is kept, so the path list always has
            // one entry per initial URI.
            convertedPaths.add(path ?: uri.toString())
        }
        convertedPaths
    }

    var extraJson: String? = null
    // Only paths beyond the first two go into the JSON array. For example, with three paths the
    // first two fill the image slots and extraJson holds just the third.
    if (initialPaths.size > 2) {
        val extras = org.json.JSONArray()
        for (i in 2 until initialPaths.size) extras.put(initialPaths[i])
        extraJson = extras.toString()
    }

    val userMsg = Messages(
        java.util.Random().nextLong(),
        chatId,
        initialText ?: "",
        initialPaths.getOrNull(0),
        initialPaths.getOrNull(1),
        null, true, false, false, null, null, extraJson
    )
    messagesAdapter?.messages?.add(userMsg)
    messagesAdapter?.notifyItemInserted(chatMessages.size - 1)
    if (!isPrivate) {
        dbHelper.insertMessage(chatId, userMsg.text, userMsg.imagePath1, userMsg.imagePath2, null, true, false, null, extraJson, null)
    }
    updateChatTitle(chatMessages)
    Log.d("ImageChat", "Added initial user message with images (local paths).")
    // Both conditions are checked so the edit only starts when it was requested and the fragment
    // is still attached.
    if (shouldStartEditAutomatically.element && isAdded) {
        startAutoEdit(input, recycler, chatMessages)
    }
}
