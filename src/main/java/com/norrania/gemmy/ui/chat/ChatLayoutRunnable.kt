/*
 * Runs the fragment's runGemini with the current chat history, recycler, input, attachment flags
 * and the layout it was built with. Both mode branches are identical, so mode does not change the
 * outcome.
 */
package com.norrania.gemmy.ui.chat

import androidx.constraintlayout.widget.ConstraintLayout

class ChatLayoutRunnable(
    val fragment: ChatFragment,
    val layout: ConstraintLayout,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Every value is read when run executes, not when the Runnable is created, so
                // changes made between posting and running are seen.
                val history =
                    fragment.viewModel.chatMessages
                val recycler =
                    fragment.recycler
                val input = fragment.input
                val hasImage = fragment.hasImageAttachments
                val hasPdf = fragment.hasPdfAttached
                fragment.runGemini(
                    history,
                    recycler,
                    input,
                    layout,
                    hasImage,
                    hasPdf
                )
            }

            else -> {
                val history =
                    fragment.viewModel.chatMessages
                val recycler =
                    fragment.recycler
                val input = fragment.input
                val hasImage = fragment.hasImageAttachments
                val hasPdf = fragment.hasPdfAttached
                fragment.runGemini(
                    history,
                    recycler,
                    input,
                    layout,
                    hasImage,
                    hasPdf
                )
            }
        }
    }
}
