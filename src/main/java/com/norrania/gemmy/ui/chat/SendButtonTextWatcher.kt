/*
 * Enables or dims a send button depending on whether the input holds any text. Mode 0 drives
 * ChatFragment.sendMsgBtn and any other mode drives SavedChatFragment.sendSavedBtn, so the
 * fragment passed in must match the mode or the cast throws. Only afterTextChanged does anything.
 * Whitespace-only text counts as non-empty, because both branches test emptiness and not
 * blankness.
 */
package com.norrania.gemmy.ui.chat

import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.Fragment

class SendButtonTextWatcher(
    val mode: Int,
    val fragment: Fragment
) : TextWatcher {
    private fun noOp1(start: Int, before: Int, count: Int, text: CharSequence) {}

    private fun noOp2(start: Int, before: Int, count: Int, text: CharSequence) {}

    private fun noOp3(start: Int, before: Int, count: Int, text: CharSequence) {}

    private fun noOp4(start: Int, before: Int, count: Int, text: CharSequence) {}

    override fun afterTextChanged(editable: Editable?) {
        when (mode) {
            0 -> {
                val chat = fragment as ChatFragment
                // A null Editable is treated as empty, which disables the button.
                if (editable == null || editable.isEmpty()) {
                    // Alpha 0.5 only dims the button. Setting isEnabled and isClickable to false
                    // is what blocks taps.
                    chat.sendMsgBtn.alpha = 0.5f
                    chat.sendMsgBtn.isClickable = false
                    chat.sendMsgBtn.isEnabled = false
                } else {
                    chat.sendMsgBtn.alpha = 1.0f
                    chat.sendMsgBtn.isClickable = true
                    chat.sendMsgBtn.isEnabled = true
                }
            }

            else -> {
                val saved = fragment as SavedChatFragment
                // A null Editable gives length 0, matching mode 0's null handling.
                val length = editable?.length ?: 0
                if (length == 0) {
                    saved.sendSavedBtn.alpha = 0.5f
                    saved.sendSavedBtn.isClickable = false
                    saved.sendSavedBtn.isEnabled = false
                } else {
                    saved.sendSavedBtn.alpha = 1.0f
                    saved.sendSavedBtn.isClickable = true
                    saved.sendSavedBtn.isEnabled = true
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
