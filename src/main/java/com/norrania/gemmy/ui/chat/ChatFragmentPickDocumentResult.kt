/*
 * A ChatFragment extension that loads a picked document. On success, its extracted text and file
 * name become the pending attachment; on failure, a toast is shown. The send button is re-enabled
 * either way.
 */
package com.norrania.gemmy.ui.chat

import android.net.Uri
import android.widget.Toast

internal suspend fun ChatFragment.pickDocumentResult(uri: Uri){

    // Both branches end by re-enabling the send button, so an empty extraction does not leave it
    // disabled.
    val extractedText = extractTextFromUri(requireContext(), uri)
    // Blank text counts as a failure and leaves the current pdfText and pdfName unchanged.
    if (!extractedText.isBlank()) {
        pdfText = extractedText
        pdfName = getFileName(uri)
        // Called only once pdfText and pdfName are set, so the card shows the new document.
        showPdfAttachment()
    } else {
        Toast.makeText(
            requireContext(),
            "Could not extract text from the selected document.",
            Toast.LENGTH_SHORT
        ).show()
    }

    sendMsgBtn.isEnabled = true
    // Full opacity, so the button looks enabled again.
    sendMsgBtn.alpha = 1.0f

}
