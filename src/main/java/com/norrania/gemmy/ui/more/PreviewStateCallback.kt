/*
 * Stops the fragment's voice preview when a playback end (mode 1) arrives for the voice still
 * being previewed.
 */
package com.norrania.gemmy.ui.more

/**
 * Playback callbacks of a voice preview: mode 0 runs when the audio starts, mode 1 when it ends,
 * which puts the voice's play button back.
 */
class PreviewStateCallback(
    val fragment: VoiceSettingsFragment,
    val voiceName: String,
    val mode: Int
) : () -> Unit {
    override fun invoke() {
        // Mode 0 does nothing. The name check keeps the end of an older voice's preview from
        // stopping a newer one.
        if (mode == 1 && fragment.isAdded && fragment.previewingVoice == voiceName) fragment.stopPreview()
    }
}
