/*
 * Bundles several ChatFragment actions into one zero-argument function object. invoke picks a
 * branch by caseId and returns either a value (a new IntentRouter for 0, the fragment's
 * isStreaming for 2 and 4) or Unit for the side-effect branches. Cases 1 and 3, 2 and 4, and 6 and
 * 7 behave the same. Any caseId other than 0 to 8, negatives included, falls through to the last
 * branch.
 */
package com.norrania.gemmy.ui.chat

import com.norrania.gemmy.api.tts.CloudTtsClient
import app.latex.IntentRouter

// Runs one of several ChatFragment callbacks, selected by caseId.
class ChatFragmentAction(
    val fragment: ChatFragment,
    val caseId: Int
) : () -> Any? {
    /**
     * The result is Any?, so a caller that wants the router or the Boolean from isStreaming must
     * cast it.
     */
    override fun invoke(): Any? {
        return when (caseId) {
            0 -> IntentRouter(fragment.requireContext())
            1 -> {
                fragment.stopForUserSpeech()
                Unit
            }

            2 -> fragment.isStreaming
            3 -> {
                fragment.stopForUserSpeech()
                Unit
            }

            4 -> fragment.isStreaming
            5 -> {

                // Cloud playback is stopped first, then the local engine. shutdown releases that
                // TextToSpeech instance, so it cannot speak again afterwards.
                CloudTtsClient.getInstance(fragment.requireContext()).stopPlayback()
                fragment.textToSpeech?.let {
                    it.stop()
                    it.shutdown()
                }
                Unit
            }

            6 -> {
                fragment.clearScrollCallbacks()
                fragment.messageAdapter?.resetTts()
                // Scroll callbacks and adapter TTS state are reset before the stream job reference
                // is dropped.
                fragment.streamJob = null
                Unit
            }

            7 -> {
                fragment.clearScrollCallbacks()
                fragment.messageAdapter?.resetTts()
                fragment.streamJob = null
                Unit
            }

            8 -> {
                fragment.voiceInputBottomSheet?.let { bottomSheet ->
                    if (bottomSheet.isAdded) {
                        bottomSheet.stopListening()
                        bottomSheet.releaseRecognizer()
                        bottomSheet.closeSheet()
                    }
                }
                Unit
            }

            else -> {
                // Every caseId not matched above lands here.
                fragment.voiceInputBottomSheet?.let { bottomSheet ->
                    if (bottomSheet.isAdded) {
                        bottomSheet.startListening()
                        bottomSheet.resetRecognizer()
                    }
                }
                Unit
            }
        }
    }
}
