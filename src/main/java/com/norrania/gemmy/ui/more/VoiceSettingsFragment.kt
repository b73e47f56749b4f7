/*
 * Voice settings screen for cloud text-to-speech. It lists the voices for the current language,
 * each row with a selection radio and a preview button, plus speaking-rate and pitch sliders.
 * previewingVoice and ttsJob track the single active preview: a coroutine synthesizes audio and
 * then plays it. stopPreview cancels the job, stops playback and resets the row, and it also runs
 * when the view is destroyed.
 */
package com.norrania.gemmy.ui.more

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.norrania.gemmy.R
import com.norrania.gemmy.api.tts.CloudTtsClient
import com.norrania.gemmy.api.tts.TtsVoicePreferences
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

class VoiceSettingsFragment : Fragment() {

    /**
     * Rows keyed by voice name, used to flip radios and to reset a row's preview controls.
     */
    private val voiceViews = mutableMapOf<String, View>()
    /**
     * Name of the voice whose preview is loading or playing, or null when none is. A late
     * synthesis result counts only if this still matches.
     */
    var previewingVoice: String? = null
    /**
     * The running preview coroutine, replaced by each new preview after stopPreview cancels the
     * old one.
     */
    private var ttsJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_voice_settings, container, false)
    }

    override fun onDestroyView() {
        // Stopping before super tears the view down keeps audio from playing on after the rows are
        // gone.
        stopPreview()
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Back Button
        view.findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            findNavController().popBackStack()
        }

        // Voice list
        val languageCode = TtsVoicePreferences.getLanguageCode()
        val voices = TtsVoicePreferences.getVoicesForLanguage(languageCode)
        // With no stored choice, the language's default voice is shown as checked.
        val selectedVoice = TtsVoicePreferences.getSelectedVoiceName(requireContext())
            ?: TtsVoicePreferences.getDefaultVoice(languageCode).name

        val voiceListContainer = view.findViewById<LinearLayout>(R.id.voiceListContainer)
        // Clearing first avoids duplicate rows if the view is created again.
        voiceListContainer.removeAllViews()
        voiceViews.clear()

        val inflater = LayoutInflater.from(requireContext())
        voices.forEach { voice ->
            val itemView = inflater.inflate(R.layout.item_voice_option, voiceListContainer, false)

            // Known labels map to localized strings; any other label is shown unchanged.
            itemView.findViewById<TextView>(R.id.voiceName).text = when (voice.displayLabel) {
                "Male 1" -> getString(R.string.voice_male_1)
                "Male 2" -> getString(R.string.voice_male_2)
                "Male" -> getString(R.string.voice_male)
                "Female 1" -> getString(R.string.voice_female_1)
                "Female 2" -> getString(R.string.voice_female_2)
                "Female" -> getString(R.string.voice_female)
                else -> voice.displayLabel
            }
            itemView.findViewById<TextView>(R.id.voiceGender).text = when (voice.gender) {
                "FEMALE" -> getString(R.string.voice_female)
                "MALE" -> getString(R.string.voice_male)
                else -> voice.gender
            }

            val radio = itemView.findViewById<android.widget.RadioButton>(R.id.voiceRadio)
            radio.isChecked = (voice.name == selectedVoice)

            itemView.setOnClickListener {
                applySelectedVoice(voice.name)
            }

            // Preview button
            val previewBtn = itemView.findViewById<ImageView>(R.id.btnPreview)
            val previewLoading = itemView.findViewById<ProgressBar>(R.id.previewLoading)
            previewBtn.setOnClickListener {
                // A second tap on the active voice acts as stop. A tap on a different voice stops
                // the current preview first, so only one preview runs at a time.
                if (previewingVoice == voice.name) {
                    stopPreview()
                } else {
                    stopPreview()
                    previewingVoice = voice.name

                    // The play button gives way to a spinner until synthesis returns.
                    previewBtn.visibility = View.GONE
                    previewLoading.visibility = View.VISIBLE

                    // This uses the voice's first language code, or the app's language code when
                    // the voice lists none.
                    val langCode = voice.languageCodes.firstOrNull() ?: TtsVoicePreferences.getLanguageCode()
                    val previewText = requireContext().getString(
                        R.string.voice_preview_text,
                        langCode,
                        voice.displayLabel
                    )
                    // Running in lifecycleScope means the job is cancelled when the fragment's
                    // lifecycle is destroyed.
                    ttsJob = lifecycleScope.launch {
                        previewVoice(
                            previewText,
                            langCode,
                            voice.name,
                            TtsVoicePreferences.getSpeakingRate(requireContext()),
                            TtsVoicePreferences.getPitch(requireContext()),
                            previewLoading,
                            previewBtn
                        )
                    }
                }
            }

            voiceViews[voice.name] = itemView
            voiceListContainer.addView(itemView)
        }

        // Speed slider
        val speedSeekBar = view.findViewById<SeekBar>(R.id.speedSeekBar)
        val speedValueText = view.findViewById<TextView>(R.id.speedValueText)
        val currentSpeed = TtsVoicePreferences.getSpeakingRate(requireContext())
        // This maps a rate of 0.25–2.0 onto progress 0–175. For example, 1.0x gives (0.75 / 1.75)
        // × 175 = 75, and 2.0x gives 175.
        speedSeekBar.progress = ((currentSpeed - 0.25f) / 1.75f * 175).toInt()
        speedValueText.text = String.format(Locale.US, "%.1fx", currentSpeed)
        speedSeekBar.setOnSeekBarChangeListener(SeekBarListener(speedValueText, this, 1))

        // Pitch slider
        val pitchSeekBar = view.findViewById<SeekBar>(R.id.pitchSeekBar)
        val pitchValueText = view.findViewById<TextView>(R.id.pitchValueText)
        val currentPitch = TtsVoicePreferences.getPitch(requireContext())
        // This maps a pitch of −10 to 10 onto progress 0–20. For example, 0 gives 10, and toInt
        // truncates 2.5 to 12 (from 12.5).
        pitchSeekBar.progress = ((currentPitch + 10f) / 20f * 20).toInt()
        val pitchInt = Math.round(currentPitch)
        // Positive values get an explicit plus sign; zero shows "0", and negative values already
        // carry their minus sign.
        pitchValueText.text = if (pitchInt > 0) "+$pitchInt" else "$pitchInt"
        pitchSeekBar.setOnSeekBarChangeListener(SeekBarListener(pitchValueText, this, 0))

        // Voice names containing "Chirp3" hide the pitch section; applySelectedVoice applies the
        // same rule when the selection changes.
        val isChirp3 = selectedVoice.contains("Chirp3")
        view.findViewById<View>(R.id.pitchSection).visibility =
            if (isChirp3) View.GONE else View.VISIBLE
    }

    /**
     * Stores the chosen voice, checks only its row, and updates the pitch section's visibility for
     * that voice.
     */
    fun applySelectedVoice(voiceName: String) {
        TtsVoicePreferences.setSelectedVoiceName(requireContext(), voiceName)
        voiceViews.forEach { (name, view) ->
            view.findViewById<android.widget.RadioButton>(R.id.voiceRadio).isChecked = (name == voiceName)
        }
        val isChirp3 = voiceName.contains("Chirp3")
        // The safe calls let this run without error when the fragment currently has no view.
        view?.findViewById<View>(R.id.pitchSection)?.visibility =
            if (isChirp3) View.GONE else View.VISIBLE
    }

    fun stopPreview() {
        // The job is cancelled and cleared before playback stops, so a synthesis still in flight
        // cannot start audio afterwards.
        ttsJob?.cancel()
        ttsJob = null
        CloudTtsClient.getInstance(requireContext()).stopPlayback()
        // The previous row is reset while its name is still known, and then the name is cleared.
        previewingVoice?.let { resetPreviewButton(it) }
        previewingVoice = null
    }

    private fun resetPreviewButton(voiceName: String) {
        voiceViews[voiceName]?.let { view ->
            view.findViewById<ImageView>(R.id.btnPreview).setImageResource(R.drawable.play_button)
            view.findViewById<ImageView>(R.id.btnPreview).visibility = View.VISIBLE
            view.findViewById<ProgressBar>(R.id.previewLoading).visibility = View.GONE
            // State is cleared only if this row is the active preview.
            if (previewingVoice == voiceName) previewingVoice = null
        }
    }

    /** Starts the preview of [voiceName] from a row's play button and spinner. */
    fun previewVoice(voiceName: String, playBtn: ImageView, loading: ProgressBar) {
        // Any running preview is stopped before the new one starts, keeping a single preview at a
        // time.
        stopPreview()
        // first throws if the name is not among the current language's voices.
        val voice = TtsVoicePreferences.getVoicesForLanguage(TtsVoicePreferences.getLanguageCode()).first { it.name == voiceName }
        previewingVoice = voiceName
        playBtn.visibility = View.GONE
        loading.visibility = View.VISIBLE
        val langCode = voice.languageCodes.firstOrNull() ?: TtsVoicePreferences.getLanguageCode()
        val previewText = requireContext().getString(R.string.voice_preview_text, langCode, voice.displayLabel)
        ttsJob = lifecycleScope.launch {
            previewVoice(previewText, langCode, voiceName, TtsVoicePreferences.getSpeakingRate(requireContext()),
                TtsVoicePreferences.getPitch(requireContext()), loading, playBtn)
        }
    }

    /**
     * Synthesizes the preview text. It plays the audio only if the result is non-null and the user
     * is still previewing this voice; otherwise it restores the row.
     */
    private suspend fun previewVoice(
        previewText: String,
        langCode: String,
        voiceName: String,
        rate: Float,
        pitch: Float,
        loading: ProgressBar,
        playBtn: ImageView
    ) {
        val client = CloudTtsClient.getInstance(requireContext())
        val audioBytes = client.synthesize(previewText, langCode, voiceName, rate, pitch)

        // The name check drops audio that arrives after the user stopped the preview or switched
        // to another voice.
        if (audioBytes != null && previewingVoice == voiceName) {
            loading.visibility = View.GONE
            playBtn.visibility = View.VISIBLE
            // The pause icon marks the active row, and tapping it takes the stop branch of the
            // row's click listener.
            playBtn.setImageResource(R.drawable.pause_alt_svgrepo_com)

            val wrappedCallback = PreviewStateCallback(this, voiceName, 0)
            val wrappedEndCallback = PreviewStateCallback(this, voiceName, 1)

            // Playback start and end are reported through two PreviewStateCallback instances for
            // this voice, built with 0 and 1.
            client.playAudio(audioBytes, onStart = wrappedCallback, onEnd = wrappedEndCallback)
        } else if (isAdded) {
            loading.visibility = View.GONE
            playBtn.visibility = View.VISIBLE
            resetPreviewButton(voiceName)
        }
    }
}
