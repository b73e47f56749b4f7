/*
 * Regenerates the image for an earlier user message. The prompt is rebuilt and checked against
 * blocked keywords from the first remote config. The image is then generated over REST on the IO
 * dispatcher. On success a bot message is appended, stored unless the chat is private, and its
 * file becomes the selected image for later edits. On failure a credit is refunded and an error
 * message is appended if the fragment is attached. The send controls are restored on the
 * no-context path, the success path and the failure path.
 */
package com.norrania.gemmy.ui.image

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chats.insertMessage
import com.norrania.gemmy.utility.ErrorMessageHelper
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.data.ImageModelEntry
import com.norrania.gemmy.data.Messages
import com.norrania.gemmy.utility.ErrorMessageHelper.ErrorContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Random
import android.net.Uri

suspend fun ImageChatFragment.regenerateImage(
    userMsg: Messages,
    currentModel: ImageModelEntry?,
    selectedAspectRatio: String?,
    regenModelLabel: String?,
    chatMessages: ArrayList<Messages>,
    recycler: RecyclerView
) {
    // Without an application context, the send controls are restored and the function returns
    // before any prompt check or generation.
    val ctx = context?.applicationContext ?: run {
        sendMsgChat.visibility = View.VISIBLE
        loadMsgChat.visibility = View.GONE
        sendBtn.isClickable = true
        sendBtn.isEnabled = true
        return
    }
    
    try {
        // For example, text "a cat" with extraPrompt "watercolor" becomes "regenerated a cat,
        // watercolor", and this combined string is what the keyword check sees.
        var regenCombinedPrompt = "regenerated " + userMsg.text
        if (extraPrompt != null) {
            regenCombinedPrompt += ", " + extraPrompt
        }
        val configs = RemoteConfigLoader.loadConfigs(requireContext())
        val remoteConfig = configs?.firstOrNull()
        // A missing remote config or keyword list means an empty list is checked.
        if (ImageChatFragment.matchesAnyKeyword(regenCombinedPrompt, remoteConfig?.blockedKeywords ?: emptyList())) {
            withContext(Dispatchers.Main) {
                showInappropriatePrompt()
            }
            return
        }
        // If no model is chosen, a fixed model name is used, and the aspect ratio falls back to
        // "1:1".
        val modelToUse = currentModel?.modelName ?: "imagen-4.0-fast-generate-001"
        // The first value of the returned triple is ignored. The second becomes the bot message
        // id, and the third is the saved image path.
        val (_, regenTs, regenImgPath) = withContext(Dispatchers.IO) {
            generateImageWithRestApi(modelToUse, selectedAspectRatio ?: "1:1", regenCombinedPrompt, ctx)
        }
        val regenBotMsg = Messages(
            regenTs, chatId,
            getString(R.string.generated_image),
            regenImgPath, null, emptyText, false, false, false, null,
            regenModelLabel, null
        )
        chatMessages.add(regenBotMsg)
        if (!isPrivate) dbHelper.insertMessage(
            chatId, regenBotMsg.text, regenImgPath, null, null, false, false,
            null, null, regenModelLabel
        )
        // A null image path clears the selection instead of pointing at a missing file.
        selectedImageUri = if (regenImgPath != null) Uri.fromFile(File(regenImgPath)) else null
        recycler.adapter?.notifyDataSetChanged()
        recycler.scrollToPosition(chatMessages.size - 1)
        sendMsgChat.visibility = View.VISIBLE
        loadMsgChat.visibility = View.GONE
        sendBtn.isClickable = true
        sendBtn.isEnabled = true
        // The edit models are switched only after the new image is shown, so follow-up prompts act
        // on it.
        switchToEditModels()
        updateEditModeChip()
    } catch (regenEx: Exception) {
        Log.e("ImageChatFragment", "Error regenerating image: " + regenEx.message, regenEx)
        // Every exception raised inside the try block reaches here, and each one refunds the image
        // credit before the error is shown.
        refundImageCredit()
        if (isAdded) {
            val friendly = ErrorMessageHelper.getMessage(requireContext(), regenEx, ErrorContext.IMAGE_REGENERATION)
            val errMsg = Messages(
                Random().nextLong(), chatId, friendly, null, null, null,
                false, false, false, null, null, null
            )
            chatMessages.add(errMsg)
            messagesAdapter?.notifyItemInserted(chatMessages.size - 1)
            recycler.scrollToPosition(chatMessages.size - 1)
        }
        sendMsgChat.visibility = View.VISIBLE
        loadMsgChat.visibility = View.GONE
        sendBtn.isClickable = true
        sendBtn.isEnabled = true
    }
}
