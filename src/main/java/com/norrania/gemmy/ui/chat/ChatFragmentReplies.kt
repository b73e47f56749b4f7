/*
 * These extensions share restoreSendControls, which swaps the loading dots back to the send
 * button. Replies and images are appended to the message list, stored unless the chat is private,
 * and followed by a scroll to the bottom. Speech uses the cloud voice first and the device
 * TextToSpeech second.
 */
package com.norrania.gemmy.ui.chat

import app.task.dispatch.DeferredCallTask
import app.chats.insertMessage
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.latex.GroundingSourcesJson
import com.norrania.gemmy.R
import com.norrania.gemmy.api.tts.CloudTtsClient
import com.norrania.gemmy.data.GroundingSource
import com.norrania.gemmy.data.Messages
import com.norrania.gemmy.utility.ErrorMessageHelper
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// How ChatFragment shows what a request gives back: replies, errors, generated images, speech.

/** Shows the send button again in place of the loading dots. */
internal fun ChatFragment.restoreSendControls() {
    sendMsgChat.visibility = View.VISIBLE
    loadMsgChat.visibility = View.GONE
    sendMsgBtn.isClickable = true
    sendMsgBtn.isEnabled = true
}

/** Adds the model's reply with its web sources, and stores it unless the chat is private. */
internal fun ChatFragment.displayResponse(
    text: String, sources: List<GroundingSource>?, messages: List<Messages>, recycler: RecyclerView
) {
    // The caller must pass a list that really is mutable, or this cast throws.
    val list = messages as MutableList<Messages>
    // The in-memory copy keeps the GroundingSource objects, while the database row below stores
    // them as JSON.
    list.add(Messages(Random().nextLong(), viewModel.chatId, text, null, null, null, false, false, false, sources))
    if (!viewModel.isPrivateMode) {
        dbHelper.insertMessage(viewModel.chatId, text, isSentByUser = false, groundingSources = GroundingSourcesJson.toJson(sources))
    }
    // Animation is on for model replies and off for error bubbles and images.
    messageAdapter?.setAnimationEnabled(true)
    // The new item is always the last one, so its index is size - 1 after the add.
    recycler.adapter?.notifyItemInserted(list.size - 1)
    restoreSendControls()
    scheduleScrollToBottom()
}

/** An error bubble for a failed request; it is shown, not stored. */
internal fun ChatFragment.runRetry(errorText: String, messages: List<Messages>, recycler: RecyclerView) {
    val list = messages as MutableList<Messages>
    list.add(Messages(Random().nextLong(), viewModel.chatId, errorText, null, null, null, false, false, false))
    messageAdapter?.setAnimationEnabled(false)
    recycler.adapter?.notifyItemInserted(list.size - 1)
    restoreSendControls()
    scheduleScrollToBottom()
}

/**
 * Swaps the send button for the animated dots while a request is in flight.
 */
internal fun ChatFragment.prepareStreaming() {
    sendMsgChat.visibility = View.GONE
    loadMsgChat.visibility = View.VISIBLE
    startDotAnimation()
}

/**
 * An image request shows the same loading state as a text stream.
 */
internal fun ChatFragment.showImagePlaceholder() = prepareStreaming()

/**
 * No bubble is added: the composer is restored and only a toast says the connection failed.
 */
internal fun ChatFragment.handleEmptyResponse() {
    restoreSendControls()
    Toast.makeText(requireContext(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show()
}

/** A voice reply: shown like a typed one, then read aloud. */
internal fun ChatFragment.handleGroundedResponse(text: String, sources: List<GroundingSource>?) {
    val messages = viewModel.chatMessages
    displayResponse(text, sources, messages, recycler)
    // Speaks the message that displayResponse has just appended, at index size - 1, through the
    // adapter's listener if one is set.
    messageAdapter?.listener?.speakMessage(messages[messages.size - 1], messages.size - 1)
}

/**
 * No request is made or shown: the composer is restored and a toast explains the refusal.
 */
internal fun ChatFragment.showImageCreditExhausted() {
    restoreSendControls()
    Toast.makeText(requireContext(), R.string.image_credit_exhausted, Toast.LENGTH_SHORT).show()
}

internal fun ChatFragment.handleStreamError(e: Exception) {
    Log.e("GeminiStream", "Streaming failed", e)
    // The credit goes back and the error shows in its bubble.
    DeferredCallTask(this, e, viewModel.chatMessages, recycler, 21).run()
    // Runs after the task, so the composer is usable again whatever the task did.
    restoreSendControls()
}

/** Adds a generated image as a new model message and stores it unless the chat is private. */
internal fun ChatFragment.showGeneratedImage(
    displayText: String, savedPath: String, messages: MutableList<Messages>, recycler: RecyclerView
) {
    // savedPath goes into the message's first image slot, so the bubble shows the generated
    // picture.
    messages.add(Messages(Random().nextLong(), viewModel.chatId, displayText, savedPath, null, null, false, false, false))
    if (!viewModel.isPrivateMode) {
        dbHelper.insertMessage(viewModel.chatId, displayText, savedPath, isSentByUser = false)
    }
    recycler.adapter?.notifyItemInserted(messages.size - 1)
    // Animation is turned off after the insert notification, unlike for a text reply.
    messageAdapter?.setAnimationEnabled(false)
    restoreSendControls()
    scheduleScrollToBottom()
}

/**
 * The error text is chosen for the image-generation context, then shown through the same bubble as
 * other failures.
 */
internal fun ChatFragment.showImageFailure(e: Exception, messages: MutableList<Messages>, recycler: RecyclerView) {
    val text = ErrorMessageHelper.getMessage(requireContext(), e, ErrorMessageHelper.ErrorContext.IMAGE_GENERATION)
    runRetry(text, messages, recycler)
}

/**
 * Reads [text] aloud with the cloud voice; when no audio comes back, the device's TextToSpeech
 * speaks it. The adapter's playing state is cleared when it ends.
 */
internal suspend fun ChatFragment.speakMessageAtPosition(
    ttsClient: CloudTtsClient, text: String, lang: String, voiceName: String,
    rate: Float, pitch: Float, fragment: ChatFragment, position: Int
) {
    // Any exception from synthesis becomes null, so a cloud failure falls through to the device
    // voice.
    val audio = try {
        withContext(Dispatchers.IO) { ttsClient.synthesize(text, lang, voiceName, rate, pitch) }
    } catch (e: Exception) {
        Log.e("TTS", "Cloud speech failed", e)
        null
    }
    if (audio != null) {
        // onEnd may arrive off the main thread, so it is posted to the UI thread. If the fragment
        // is detached, activity is null and nothing runs.
        ttsClient.playAudio(audio, onStart = {}, onEnd = { activity?.runOnUiThread { ChatFragmentAction(fragment, 6)() } })
        return
    }
    // QUEUE_FLUSH drops whatever the engine was still saying. The utterance id
    // "message_<position>" names the message being spoken.
    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "message_$position")
}
