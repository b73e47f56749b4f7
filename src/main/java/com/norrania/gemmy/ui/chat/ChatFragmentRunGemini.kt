/*
 * Runs one chat turn as a suspend extension on ChatFragment. It first sets grounding and
 * generation flags from the user input and the last AI reply, then builds a prompt from the text,
 * up to two resized images and any extracted document text, and sends it through
 * textProviderRouter. If grounding was off and the reply asks for a search, a grounded retry
 * replaces the reply unless that retry fails. The final reply is parsed for an image prompt: with
 * one and an image credit, image generation takes over, otherwise the text is shown on the UI
 * thread. A caught exception goes to runRetry, and the finally block hides the loading state only
 * when no image generation was accepted.
 */
package com.norrania.gemmy.ui.chat

import app.chats.insertMessage
import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.R
import com.norrania.gemmy.data.Messages
import app.latex.ContentParser
import app.latex.GroundingDetector

internal suspend fun ChatFragment.runGeminiRequest(
    userInput: String, messages: List<Messages>, imagePath1: String?,
    imagePath2: String?,
    userMessage: Messages, recycler: RecyclerView, containImage: Boolean, containPdf: Boolean
) {
    // Records whether image generation took over this turn; the finally block reads it and skips
    // hiding the loading state in that case.
    var imageGenAccepted = false
    try {
        // When isScrolledToBottom is set, grounding is forced on and the router is not asked;
        // otherwise the router decides from the input text alone.
        val useGrounding = if (isScrolledToBottom) {
            true
        } else {
            uiState.intentRouter.needsGrounding(userInput)
        }
        // Clearing the flag here means the forced grounding applies to this one request; UI step
        // 12 is posted to the UI thread.
        if (isScrolledToBottom) {
            isScrolledToBottom = false
            activity?.runOnUiThread(ChatFragmentUiStep(this, 12))
        }
        // Last received message from the AI
        val lastReceivedMessage: String =
            messages.lastOrNull { !it.isSentByUser }?.text ?: ""
        // Each of these three flags is true when either the new input shows the intent or the
        // previous AI reply carries the matching marker, so a marker in the earlier reply can set
        // it even for an unrelated input; with no AI reply yet the marker check gets an empty
        // string.
        val imageGenerationLL =
            uiState.intentRouter.isDocumentIntent(userInput) || uiState.intentRouter.hasDocumentMarker(
                lastReceivedMessage
            )
        val pdfGenerationLL = uiState.intentRouter.isTableIntent(userInput) || uiState.intentRouter.hasTableMarker(
            lastReceivedMessage
        )
        val docGenerationLL =
            uiState.intentRouter.isPresentationIntent(userInput) || uiState.intentRouter.hasPresentationMarker(lastReceivedMessage)


        // With isPanelOpen set, the panel is closed and non-blank input that passes the credit
        // check is stored (unless in private mode) and sent straight to generateImageDirectly,
        // returning before any text request; blank input or no credit falls through to the text
        // path below.
        if (isPanelOpen) {
            isPanelOpen = false
            activity?.runOnUiThread(ChatFragmentUiStep(this, 13))

            if (!userInput.isBlank()) {
                val creditResult = checkImageCredit(requireContext())
                if (creditResult) {
                    if (!viewModel.isPrivateMode) {
                        dbHelper.insertMessage(
                            viewModel.chatId,
                            userInput,
                            imagePath1,
                            imagePath2,
                            if (pdfName.isEmpty()) null else pdfName,
                            true,
                            userMessage.isTextHidden
                        )
                    }
                    // Set before the return so the finally block leaves the loading state to the
                    // image path.
                    imageGenAccepted = true
                    messageAdapter?.setAnimationEnabled(true)
                    activity?.runOnUiThread(Runnable {
                        recycler.scrollToPosition(messages.size - 1)
                    })
                    generateImageDirectly(userInput, null, recycler, userInput)
                    return
                }
                // No credits left — fall through to treat as normal text message
            }
        }

        // This image-intent result is passed to sendMessage and later lets the raw reply act as an
        // image prompt.
        val groundingStatusLL = uiState.intentRouter.isImageIntent(userInput)

        // Determine final flags
        val useImageGeneration =
            imageGenerationLL && uiState.intentRouter.isDirectDocument(userInput)
        val usePdfGeneration = pdfGenerationLL && uiState.intentRouter.isDirectTable(userInput)
        val useDocGeneration = docGenerationLL && uiState.intentRouter.isDirectPresentation(userInput)

        // process the selected images using the uri
        val bitmapList = ArrayList<Bitmap>()

        // Only the first two selected URIs are read, and a URI whose bitmap comes back null is
        // skipped, so the list holds zero, one or two bitmaps.
        if (containImage) {
            val uri = selectedImageUris.getOrNull(0)
            if (uri != null) {
                val bitmap = getResizedBitmap(requireContext(), uri)
                bitmap?.let { bitmapList.add(it) }
            }

            val uri2 = selectedImageUris.getOrNull(1)
            if (uri2 != null) {
                val bitmap2 = getResizedBitmap(requireContext(), uri2)
                bitmap2?.let { bitmapList.add(it) }
            }
        }


        val combinedMessage = StringBuilder()

        // Use the original user message, or a generic prompt when only attachments were sent
        if (userInput.isBlank()) {
            if (containImage || containPdf) {
                combinedMessage.append(getString(R.string.describe_content))
            }
        } else {
            combinedMessage.append(userInput)
        }

        // Document text follows a separator only when a document is attached and its extracted
        // text is non-blank.
        if (containPdf && !pdfText.isBlank()) combinedMessage.append("\n\n--- DOCUMENT CONTENT ---\n\n")
            .append(pdfText)

        // Stores the user message for the text path; the direct image path above stores its own
        // copy before returning.
        if (!viewModel.isPrivateMode) {
            dbHelper.insertMessage(
                viewModel.chatId,
                userInput,
                imagePath1,
                imagePath2,
                if (pdfName.isEmpty()) null else pdfName,
                true,
                userMessage.isTextHidden
            )
        }


        Log.d("grounding", "usegrounding=$useGrounding")

        // Check if there's a previous AI response
        val hasPreviousResponse = messages.any { !it.isSentByUser }

        // An empty bitmap list is sent as null, and a model id only when the selector is enabled;
        // getOrThrow turns a failed result into an exception for the catch block.
        val response = textProviderRouter.sendMessage(
            combinedMessage.toString(), bitmapList.ifEmpty { null }, useGrounding,
            if (modelSelectorEnabled) selectedModelId else null,
            imageGenerationLL, pdfGenerationLL, docGenerationLL,
            groundingStatusLL, hasPreviousResponse,
            useImageGeneration, usePdfGeneration, useDocGeneration
        ).getOrThrow()

        // SEARCH block detected — do a second call with grounding; keep the first response if it fails
        var finalResponse = response
        // The retry runs only when grounding was off for the first call; getOrDefault keeps the
        // first reply if the grounded call fails.
        if (!useGrounding && GroundingDetector.requestsGrounding(
                finalResponse
            )
        ) {
            Log.d("SearchBlock", "Model requested grounding — retrying with Google Search")
            val groundedResponse = textProviderRouter.retryWithGroundingSync(
                if (modelSelectorEnabled) selectedModelId else null
            )
            finalResponse = groundedResponse.getOrDefault(finalResponse)
        }

        // Separate the image prompt and the detected content from the response
        val parsed = ContentParser.parse(finalResponse)
        val hasImageBlock = parsed.imagePrompt != null
        var imagePrompt: String? = parsed.imagePrompt
        val detectedContent: String? = parsed.detectedContent

        // Keyword fallback: use the trimmed response as the image prompt,
        // only if the parser didn't already detect an IMAGE block
        if (imagePrompt == null) {
            imagePrompt = if (groundingStatusLL && !finalResponse.isBlank()) {
                finalResponse.trim()
            } else {
                null
            }
        }

        // IMAGE block detected or image gen fallback — generate image
        if (imagePrompt != null) {
            // The credit is checked again here because this path is reached independently of the
            // panel check above.
            val creditResult = checkImageCredit(requireContext())
            if (creditResult) {
                imageGenAccepted = true
                // IMAGE block: show the detected content and generate the image below it
                if (hasImageBlock) {
                    // The detected content is passed as an empty string when the parser found
                    // none.
                    handleImageGeneration(
                        finalResponse,
                        detectedContent ?: "",
                        imagePrompt,
                        null,
                        recycler
                    )
                } else {
                    // Fallback path — generate image directly from the prompt
                    messageAdapter?.setAnimationEnabled(true)
                    activity?.runOnUiThread(Runnable {
                        // Scrolls to the adapter's last item so the generated image appears in
                        // view; nothing happens if the adapter is null.
                        recycler.adapter?.let { recycler.scrollToPosition(it.itemCount - 1) }
                    })
                    generateImageDirectly(
                        imagePrompt,
                        null,
                        recycler,
                        userInput
                    )
                }
            } else {
                // Without a credit only this toast is posted, and the finally block hides the
                // loading state.
                activity?.runOnUiThread(Runnable { Toast.makeText(requireContext(), R.string.image_credit_exhausted, Toast.LENGTH_SHORT).show() })
            }
        } else {
            // display response messages
            val groundingSources = textProviderRouter.lastGroundingSources
            // Text and sources are captured in vals before posting so the Runnable works with
            // fixed values.
            val finalText = finalResponse
            activity?.runOnUiThread(
                Runnable {
                    displayResponse(
                        finalText,
                        groundingSources,
                        messages,
                        recycler
                    )
                }
            )
        }
    } catch (e: Exception) {
        Log.e("AIError", "Error in runGemini: " + e.message, e)
        activity?.runOnUiThread(Runnable {
            var errorString = e.message
            // An error message mentioning "tool use" is replaced with a shorter text before
            // runRetry shows it on the UI thread.
            if (e.message?.contains("tool use") == true) errorString = " tool usage by gemini failed"
            runRetry(
                "Error encountered while processing request: $errorString",
                messages,
                recycler
            )
        })
    } finally {
        // UI step 0 runs on the UI thread after success, early return or error, unless an image
        // path was accepted.
        if (!imageGenAccepted) {
            // Hide the loading state
            activity?.runOnUiThread(ChatFragmentUiStep(this, 0))
        }
    }
}
