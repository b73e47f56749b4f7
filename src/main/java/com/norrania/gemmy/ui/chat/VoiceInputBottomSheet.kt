/*
 * Runs a speech-to-text session inside a bottom sheet and drives its listening animations and
 * visibility. onViewCreated binds the views and buttons, builds a recognizer whose listener is
 * handed this sheet, and starts listening right away. At most one recognizer is held at a time:
 * resetRecognizer destroys the old one first, and both closing and dismissing destroy it too. The
 * lateinit checks let the animation methods be called before the views are bound.
 */
package com.norrania.gemmy.ui.chat

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrania.gemmy.R

/**
 * The voice conversation sheet: listens with the speech recognizer, shows the listening waves,
 * and hands each transcript to [onTranscriptionComplete] (unless [isBusy] says a reply is still
 * coming). Tapping the card listens again; the stop button asks the chat to stop its reply.
 */
class VoiceInputBottomSheet : BottomSheetDialogFragment() {

    /**
     * These callbacks are set by the owner; each is optional, and a null one is skipped.
     */
    var onTranscriptionComplete: ((String) -> Unit)? = null
    var onStopRequested: (() -> Unit)? = null
    var onDismissed: (() -> Unit)? = null
    var onUserSpeechStarted: (() -> Unit)? = null
    var isBusy: (() -> Boolean)? = null

    /**
     * A card tap stops listening when this is true and starts it when false; finishListening
     * clears it.
     */
    var isListening = false
    lateinit var waveView: LottieAnimationView
    lateinit var soundWaveView: LottieAnimationView
    lateinit var listeningText: TextView
    lateinit var cardView: CardView
    lateinit var playPauseText: TextView
    /**
     * The recognizer is null before resetRecognizer runs and after releaseRecognizer; every use
     * goes through ?., so calls made then do nothing.
     */
    private var recognizer: SpeechRecognizer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_voice_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        waveView = view.findViewById(R.id.waveView)
        soundWaveView = view.findViewById(R.id.soundWaveView)
        listeningText = view.findViewById(R.id.listeningText)
        cardView = view.findViewById(R.id.voiceCard)
        playPauseText = view.findViewById(R.id.playPauseText)
        view.findViewById<TextView>(R.id.voicePromptText).text = arguments?.getString("arg_initial_prompt")
        cardView.setOnClickListener { if (isListening) stopListening() else startListening() }
        view.findViewById<ImageView>(R.id.voiceStopBtn).setOnClickListener { onStopRequested?.invoke() }
        view.findViewById<ImageView>(R.id.voiceCloseBtn).setOnClickListener { closeSheet() }
        resetRecognizer()
        startListening()
    }

    /** A fresh recognizer that reports to this sheet. */
    fun resetRecognizer() {
        // The previous recognizer is destroyed first, so repeated calls leave no second instance
        // alive.
        releaseRecognizer()
        // requireContext throws when the sheet is not attached, so this must run after the
        // fragment has a context.
        recognizer = SpeechRecognizer.createSpeechRecognizer(requireContext()).apply {
            setRecognitionListener(VoiceRecognitionListener(this@VoiceInputBottomSheet))
        }
    }

    fun startListening() {
        // The free-form model suits open dictation rather than short commands.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        recognizer?.startListening(intent)
        // The animation starts even when recognizer is null, because nothing here depends on the
        // call above.
        startAnimation()
    }

    fun stopListening() {
        recognizer?.stopListening()
        finishListening()
    }

    fun releaseRecognizer() {
        recognizer?.destroy()
        recognizer = null
    }

    /** The idle waves play while the sheet waits for speech. */
    fun startAnimation() {
        // startListening can run before the views are bound, and this guard skips the animation
        // then. Only soundWaveView is checked; playPauseText is bound in the same step.
        if (!::soundWaveView.isInitialized) return
        soundWaveView.playAnimation()
        playPauseText.text = getString(R.string.listening)
    }

    /** Speech has begun: the chat stops talking and the sheet shows it is listening. */
    fun showListeningUi() {
        // The owner is told before the views change, so it can react as soon as speech starts.
        onUserSpeechStarted?.invoke()
        listeningText.visibility = View.VISIBLE
        cardView.visibility = View.GONE
    }

    fun finishListening() {
        isListening = false
        // isListening is cleared before this check. waveView stands in for all the lateinit views,
        // since onViewCreated binds them together.
        if (!::waveView.isInitialized) return
        waveView.cancelAnimation()
        waveView.visibility = View.GONE
        soundWaveView.cancelAnimation()
        listeningText.visibility = View.GONE
        cardView.visibility = View.VISIBLE
    }

    fun resetPlayPauseText() {
        playPauseText.text = getString(R.string.start_talking)
    }

    fun closeSheet() {
        // The recognizer is stopped before it is released. dismiss then leads to onDismiss, whose
        // second release finds the field already null and does nothing.
        stopListening()
        releaseRecognizer()
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This also covers dismissal by swipe or back press, which never goes through closeSheet.
        releaseRecognizer()
        onDismissed?.invoke()
    }
}
