/*
 * Shows a long toast for a rejected prompt and restores the send controls: the send view is shown,
 * the loader hidden and the button enabled again.
 */
package com.norrania.gemmy.ui.image

import android.view.View
import android.widget.Toast
import com.norrania.gemmy.R

internal suspend fun ImageChatFragment.showInappropriatePrompt() {
    Toast.makeText(
        requireActivity(),
        getString(R.string.inappropriate_prompt),
        Toast.LENGTH_LONG
    ).show()

    sendMsgChat.visibility = View.VISIBLE
    loadMsgChat.visibility = View.GONE
    sendBtn.isClickable = true
    sendBtn.isEnabled = true
}
