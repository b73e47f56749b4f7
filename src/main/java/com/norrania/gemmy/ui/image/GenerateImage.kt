/*
 * Runs one image generation, trying OpenRouter first, then Eachlabs, then the REST API, and turns
 * the outcome into a chat message. On success the image is added to the in-memory list, stored in
 * the database for non-private chats, and made the reference image for the next edit. On failure
 * the credit is refunded, and an error message is appended if the fragment is still attached. Both
 * paths restore the send controls.
 */
package com.norrania.gemmy.ui.image

import android.net.Uri
import android.util.Log
import android.view.View
import com.norrania.gemmy.R
import com.norrania.gemmy.data.ImageModelEntry
import com.norrania.gemmy.data.Messages
import com.norrania.gemmy.utility.ErrorMessageHelper.ErrorContext
import java.io.File
import java.util.Random
import app.chats.insertMessage
import com.norrania.gemmy.utility.ErrorMessageHelper

suspend fun ImageChatFragment.generateImage(
    capturedAppContext: android.content.Context?,
    text: String,
    useOpenRouter: Boolean,
    styledPrompt: String,
    useEachlabs: Boolean,
    currentModel: ImageModelEntry?,
    selectedAspectRatio: String?,
    generationModelLabel: String?,
    messages: ArrayList<Messages>,
    recycler: androidx.recyclerview.widget.RecyclerView
) {
    // With no context nothing is generated, so the controls are restored and no credit is
    // refunded.
    if (capturedAppContext == null) {
        Log.w("ImageChatFragment", "Context became null before starting image generation.")
        sendMsgChat.visibility = View.VISIBLE
        loadMsgChat.visibility = View.GONE
        sendBtn.isClickable = true
        sendBtn.isEnabled = true
        return
    }
    try {
        val result = if (useOpenRouter) {
            generateImageWithOpenRouter(text, capturedAppContext)
        } else if (useEachlabs) {
            generateImageWithEachlabs(text, capturedAppContext)
        } else {
            // REST API
            val modelId = currentModel?.modelName ?: "imagen-4.0-fast-generate-001"
            // With no model and no ratio chosen, this calls the REST path with
            // "imagen-4.0-fast-generate-001" at "1:1".
            generateImageWithRestApi(modelId, selectedAspectRatio ?: "1:1", styledPrompt, capturedAppContext)
        }
        val (bitmap, tempAiMsgId, imagePath) = result

        // Guard: Fragment may have detached during the long image generation
        if (!isAdded) return

        val aiMessageText = getString(R.string.generated_image)
        val aiMessage = Messages(
            tempAiMsgId, chatId, aiMessageText,
            imagePath, null, emptyText, false, false, false, null, generationModelLabel, null
        )
        // The list entry gets a fresh random id rather than tempAiMsgId; aiMessage contributes
        // only its text.
        messages.add(
            Messages(
                Random().nextLong(), chatId, aiMessage.text,
                imagePath, null, emptyText, false, false, false, null, generationModelLabel, null
            )
        )

        // Persist
        if (!isPrivate) {
            dbHelper.insertMessage(
                chatId,
                aiMessage.text,
                imagePath,
                null,
                null,
                isSentByUser = false,
                modelLabel = generationModelLabel
            )
        }

        // Update reference image
        selectedImageUri = if (imagePath != null) {
            // A null path clears the reference image instead of keeping the previous one.
            Uri.fromFile(File(imagePath))
        } else null
        recycler.adapter?.notifyDataSetChanged()
        sendMsgChat.visibility = View.VISIBLE
        loadMsgChat.visibility = View.GONE
        sendBtn.isClickable = true
        sendBtn.isEnabled = true
        sendBtn.alpha = 1f
        switchToEditModels()
        updateEditModeChip()
    } catch (e: Exception) {
        Log.e("ImageChatFragment", "Error generating image: ${e.message}", e)
        // The refund happens before the isAdded check, so the credit comes back even if the
        // fragment has detached.
        refundImageCredit()
        if (isAdded) {
            val errorMsg = ErrorMessageHelper.getMessage(requireContext(), e, ErrorContext.IMAGE_GENERATION)
            val errorResponse = Messages(Random().nextLong(), chatId, errorMsg, null, null, null, false, false, false, null, null, null)
            messages.add(errorResponse)
            // The position is the last index; for example, a list that grows from 4 to 5 items
            // notifies position 4.
            messagesAdapter?.notifyItemInserted(messages.size - 1)
            recycler.scrollToPosition(messages.size - 1)
        }
        sendMsgChat.visibility = View.VISIBLE
        loadMsgChat.visibility = View.GONE
        sendBtn.isClickable = true
        sendBtn.isEnabled = true
    }
}
