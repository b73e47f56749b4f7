/*
 * Converts a slider position into a voice speed or pitch, shows it, and saves it to
 * TtsVoicePreferences on every change, whether or not the user moved it.
 */
package com.norrania.gemmy.ui.more

import android.widget.SeekBar
import android.widget.TextView
import com.norrania.gemmy.api.tts.TtsVoicePreferences
import java.util.Locale

/**
 * The voice settings sliders. Mode 1 is speed (progress 0–175 is 0.25x–2.0x), mode 0 is pitch
 * (progress 0–20 is −10..+10); each move shows the value and saves it.
 */
class SeekBarListener(
    val valueText: TextView,
    val fragment: VoiceSettingsFragment,
    val mode: Int
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (mode == 1) {
            // Progress 75 gives 0.25 + 75/175 × 1.75 = 1.0, shown "1.0x"; progress 175 gives 2.0.
            val rate = 0.25f + progress / 175f * 1.75f
            valueText.text = String.format(Locale.US, "%.1fx", rate)
            TtsVoicePreferences.setSpeakingRate(fragment.requireContext(), rate)
        } else {
            // Progress 13 shows "+3", 10 shows "0" and 4 shows "-6".
            val pitch = progress - 10
            valueText.text = if (pitch > 0) "+$pitch" else "$pitch"
            TtsVoicePreferences.setPitch(fragment.requireContext(), pitch.toFloat())
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
