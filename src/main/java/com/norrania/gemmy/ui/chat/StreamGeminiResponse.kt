/*
 * Runs one chat turn for a prompt. It sets the streaming flag, then derives grounding and tool
 * flags from the prompt and the last reply. It streams the answer from textProviderRouter into one
 * buffer and routes the finished text to an empty, plain, image or error outcome. The panel flag
 * can skip streaming entirely and generate an image straight from the prompt. UI calls go to the
 * main thread through withContext or runOnUiThread, and the finally block clears isStreaming on
 * every exit, including early returns and thrown errors.
 */
package com.norrania.gemmy.ui.chat

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.withContext
import app.latex.ContentParser
import app.latex.GroundingDetector

internal suspend fun CoroutineScope.streamGeminiResponse(chatFragment: ChatFragment, prompt: String) {
    // === STREAMING PATH ===
    // Streams the reply chunk by chunk while passing all tool flags
    // (document, table, presentation, grounding, image) to the router.
    chatFragment.isStreaming = true
    // prepareStreaming finishes on the main thread before any routing or network work starts, so
    // the UI is set up before chunks arrive.
    withContext(Dispatchers.Main) {
        chatFragment.prepareStreaming()
    }

    // A single buffer is shared by the first stream and the grounding retry, and only its final
    // contents are rendered.
    val fullTextBuffer = StringBuilder()
    try {
        // Grounding is forced on by the flag, otherwise auto-detected from the prompt
        val useGrounding = chatFragment.isScrolledToBottom || chatFragment.uiState.intentRouter.needsGrounding(prompt)

        // The flag is consumed here, so it forces grounding for this one turn only.
        if (chatFragment.isScrolledToBottom) {
            chatFragment.isScrolledToBottom = false
            chatFragment.activity?.runOnUiThread { ChatFragmentUiStep(chatFragment, 16).run() }
        }

        // Detect tool requirements
        val messages = chatFragment.viewModel.chatMessages
        // This takes the text of the most recent message not sent by the user, not the user's
        // prompt. With no such message it falls back to "", so the marker checks below only see
        // the prompt-based intent.
        val lastPrompt = messages.lastOrNull { !it.isSentByUser }?.text ?: ""

        // Use heuristics to determine if document, table, or presentation mode is needed
        val needsDoc = chatFragment.uiState.intentRouter.isDocumentIntent(prompt) || chatFragment.uiState.intentRouter.hasDocumentMarker(lastPrompt)
        val needsTable = chatFragment.uiState.intentRouter.isTableIntent(prompt) || chatFragment.uiState.intentRouter.hasTableMarker(lastPrompt)
        val needsPresentation = chatFragment.uiState.intentRouter.isPresentationIntent(prompt) || chatFragment.uiState.intentRouter.hasPresentationMarker(lastPrompt)

        // The panel flag is consumed even when the prompt is blank or no credit is left; in those
        // cases control falls through to normal streaming.
        if (chatFragment.isPanelOpen) {
            chatFragment.isPanelOpen = false
            chatFragment.activity?.runOnUiThread { ChatFragmentUiStep(chatFragment, 17).run() }
            // Only generate if the user text is not blank
            if (!prompt.isBlank()) {
                // Directly attempt to consume a credit
                if (chatFragment.checkImageCredit(chatFragment.requireContext())) {
                    chatFragment.messageAdapter?.setAnimationEnabled(true)
                    chatFragment.activity?.runOnUiThread { chatFragment.showImagePlaceholder() }

                    chatFragment.generateImageDirectly(prompt, null, chatFragment.recycler, prompt)
                    chatFragment.isStreaming = false
                    withContext(Dispatchers.Main) {
                        ChatFragmentUiStep(chatFragment, 20).run()
                    }
                    // This return still passes through the finally block below.
                    return@streamGeminiResponse
                }
            }
        }
        val needsGeneratedImg = chatFragment.uiState.intentRouter.isImageIntent(prompt)
        // The direct-mode checks run only when the matching need flag is already true, and are
        // false otherwise.
        val directDoc = if (needsDoc) chatFragment.uiState.intentRouter.isDirectDocument(prompt) else false
        val directTable = if (needsTable) chatFragment.uiState.intentRouter.isDirectTable(prompt) else false
        val directPresentation = if (needsPresentation) chatFragment.uiState.intentRouter.isDirectPresentation(prompt) else false

        Log.d("grounding", "Voice streaming useGrounding=$useGrounding, document=$needsDoc, table=$needsTable, presentation=$needsPresentation, image=$needsGeneratedImg, directDoc=$directDoc, directTable=$directTable, directPres=$directPresentation")

        // This is true as soon as any earlier message was not sent by the user, and it is passed
        // on as hasHistory.
        val hasPreviousReplies = chatFragment.viewModel.chatMessages.any { !it.isSentByUser }

        // Use user-selected model if enabled
        val effectiveModel = if (chatFragment.modelSelectorEnabled) chatFragment.selectedModelId else null

        // onCompletion only logs a failure. The exception still propagates out of collect and
        // reaches the catch block, which calls handleStreamError.
        chatFragment.textProviderRouter.streamMessage(
            userText = prompt,
            enableGrounding = useGrounding,
            modelOverride = effectiveModel,
            enableDocument = needsDoc,
            enableTable = needsTable,
            enablePresentation = needsPresentation,
            enableImageGeneration = needsGeneratedImg,
            hasHistory = hasPreviousReplies,
            autoDetectedDocument = directDoc,
            autoDetectedTable = directTable,
            autoDetectedPresentation = directPresentation
        ).onCompletion { cause ->
            if (cause != null) Log.w("GeminiStream", "Stream ended with an error", cause)
        }.collect { chunk ->
            fullTextBuffer.append(chunk)
        }

        // Check for SEARCH block after streaming completes
        var responseText = fullTextBuffer.toString()
        // A retry happens only when the first answer is non-blank, grounding was off, and the
        // detector flags the text. Clearing the buffer makes the retried answer replace the first
        // one rather than extend it.
        if (!responseText.isBlank() && !useGrounding && GroundingDetector.requestsGrounding(responseText)) {
            Log.d("SearchBlock", "Model requested grounding — retrying with Google Search (streaming)")
            fullTextBuffer.setLength(0)
            val retryFlow = chatFragment.textProviderRouter.retryWithGrounding(
                modelOverride = if (chatFragment.modelSelectorEnabled) chatFragment.selectedModelId else null
            )
            retryFlow.onCompletion { cause ->
                if (cause != null) Log.w("GeminiStream", "Stream ended with an error", cause)
            }.collect { chunk ->
                fullTextBuffer.append(chunk)
            }
        }
        // The buffer is re-read so that a retried answer, or an empty retry, is what gets checked
        // next.
        responseText = fullTextBuffer.toString()

        if (responseText.isBlank()) {
            Log.i("GeminiStream", "Received an empty or blank response.")
            withContext(Dispatchers.Main) {
                chatFragment.handleEmptyResponse()
            }
            return@streamGeminiResponse
        }

        // Parse the response for an embedded content block
        val parseResult = ContentParser.parse(responseText)
        // This is captured before the image-mode fallback, so it stays false when sourceUrls is
        // filled from the raw response.
        val hasGroundingSources = parseResult.imagePrompt != null
        var sourceUrls: String? = parseResult.imagePrompt

        // In image mode, fall back to the trimmed response when no block was found
        if (sourceUrls == null && needsGeneratedImg && !responseText.trim().isBlank()) {
            sourceUrls = responseText.trim()
        }

        // The plain-text path returns before any credit check, so credits are only checked when an
        // image will be produced.
        if (sourceUrls == null) {
            // No content block: show the plain response with the last grounding sources
            val router = chatFragment.textProviderRouter
            val sources = router.lastGroundingSources
            withContext(Dispatchers.Main) {
                chatFragment.handleGroundedResponse(responseText, sources)
            }
            return@streamGeminiResponse
        }

        withContext(Dispatchers.Main) {
            ChatFragmentUiStep(chatFragment, 21).run()
        }

        // === Check image credit before generating ===
        if (!chatFragment.checkImageCredit(chatFragment.requireContext())) {
            withContext(Dispatchers.Main) {
                chatFragment.showImageCreditExhausted()
            }
            return@streamGeminiResponse
        }

        // When a parsed block exists, its prompt and detected content go to handleImageGeneration,
        // with "" used when no content was detected.
        if (hasGroundingSources) {
            chatFragment.handleImageGeneration(
                responseText, parseResult.detectedContent ?: "", sourceUrls,
                null, chatFragment.recycler)
        } else {
            chatFragment.messageAdapter?.setAnimationEnabled(true)
            chatFragment.activity?.runOnUiThread { chatFragment.showImagePlaceholder() }
            chatFragment.generateImageDirectly(sourceUrls, null, chatFragment.recycler, prompt)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            chatFragment.handleStreamError(e)
        }
    } finally {
        // This runs after every return and after the catch, so the streaming flag is reset
        // whichever outcome was taken.
        chatFragment.isStreaming = false
    }
}
