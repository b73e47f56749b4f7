/*
 * Forwards SpeechRecognizer callbacks into VoiceInputBottomSheet state and UI. The expected flow
 * is onBeginningOfSpeech, then onEndOfSpeech, then onResults or onError. isListening is set true
 * when speech starts and cleared by the end, error and result callbacks. A final non-blank
 * transcript goes to the sheet's onTranscriptionComplete unless isBusy reports true. Several
 * callbacks only log.
 */
package com.norrania.gemmy.ui.chat

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.View
import android.widget.Toast
import com.norrania.gemmy.R

class VoiceRecognitionListener(private val sheet: VoiceInputBottomSheet
) : RecognitionListener {

    override fun onBeginningOfSpeech() {
        Log.d("VoiceInput", "Speech input has started")
        sheet.isListening = true
        sheet.waveView.visibility = View.VISIBLE
        sheet.waveView.playAnimation()
        sheet.showListeningUi()
        // The sound wave animation is cancelled while the speech wave plays, so only one animates.
        sheet.soundWaveView.cancelAnimation()
    }

    override fun onBufferReceived(buffer: ByteArray?) {
        Log.d("VoiceInput", "Audio buffer received")
    }

    override fun onEndOfSpeech() {
        Log.d("VoiceInput", "Speech input has ended")
        sheet.isListening = false
        sheet.waveView.cancelAnimation()
        sheet.waveView.visibility = View.GONE
        sheet.listeningText.visibility = View.GONE
    }

    override fun onError(error: Int) {
        Log.e("VoiceInput", "Error $error")
        sheet.isListening = false
        sheet.waveView.cancelAnimation()
        sheet.waveView.visibility = View.GONE
        sheet.listeningText.visibility = View.GONE
        sheet.cardView.visibility = View.VISIBLE
        // Restores the card and the "start talking" label so the user can try again after any
        // error code.
        sheet.playPauseText.text = sheet.getString(R.string.start_talking)
    }

    override fun onEvent(eventType: Int, params: Bundle?) {
        Log.d("VoiceInput", "Speech input has event")
    }

    override fun onPartialResults(partialResults: Bundle?) {
        Log.d("VoiceInput", "PartialResult")
    }

    override fun onReadyForSpeech(params: Bundle?) {
        Log.d("VoiceInput", "Ready for speech")
    }

    override fun onResults(results: Bundle?) {
        // Only the first candidate is used. A null bundle or an empty list gives a null
        // transcript, which is skipped.
        val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        val transcript = matches?.firstOrNull()
        sheet.isListening = false


        // The UI is reset before the transcript is checked, so blank or ignored results still end
        // the listening state.
        sheet.finishListening()
        sheet.resetPlayPauseText()

        if (transcript != null) {
            if (!transcript.isBlank()) {
                // A null isBusy counts as not busy. When busy, the transcript is dropped with a
                // toast rather than queued.
                if (sheet.isBusy?.invoke() == true) {
                    Log.w("VoiceInputBottomSheet", "Gemini is busy. Transcript ignored: $transcript")
                    Toast.makeText(sheet.requireContext(), sheet.getString(R.string.system_is_busy_pls_wait), Toast.LENGTH_SHORT).show()
                    return
                }
                // If no callback is set, the transcript is silently discarded.
                sheet.onTranscriptionComplete?.invoke(transcript)
            } else {
                Log.i("VoiceInput", "Received blank transcript.")
            }
        }
    }

    override fun onRmsChanged(rmsdB: Float) {
        Log.d("VoiceInput", "RMS changed: $rmsdB")
    }
}
