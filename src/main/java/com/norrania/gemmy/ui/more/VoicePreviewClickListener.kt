/*
 * Toggles a voice preview: clicking the voice already previewing stops it, while another voice is
 * first applied as the selection, then previewed using this row's icon and progress bar.
 */
package com.norrania.gemmy.ui.more

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.norrania.gemmy.api.tts.VoiceOption

class VoicePreviewClickListener(
    val fragment: VoiceSettingsFragment,
    val voice: VoiceOption,
    val icon: ImageView,
    val progressBar: ProgressBar
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.previewingVoice == voice.name) {
            fragment.stopPreview()
        } else {
            fragment.applySelectedVoice(voice.name)
            fragment.previewVoice(voice.name, icon, progressBar)
        }
    }
}
