/*
 * Reads text from a picked document on the IO dispatcher. Non-blank text becomes the draft, the
 * file name becomes pendingChatTitle and a preview is shown; otherwise a short toast appears.
 */
package com.norrania.gemmy.ui.chat

import android.net.Uri
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import strings.StringUtils

internal suspend fun SavedChatFragment.handlePickedDocument(uri: Uri) {
    val extractResult: String =
        requireContext().let { ctx ->
            withContext(Dispatchers.IO) { extractTextFromUri(ctx, uri) }
        }
    if (!StringUtils.isBlank(extractResult)) {
        draftText =
            extractResult
        // appendResponseMessage later stores pendingChatTitle as the reply's pdfName.
        pendingChatTitle =
            getFileName(uri)
        showPdfPreview()
    } else {
        Toast.makeText(
            requireContext(),
            "Could not extract text from the selected document.",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
