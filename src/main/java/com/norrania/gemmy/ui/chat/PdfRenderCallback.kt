/*
 * A Runnable meant to run after the page has rendered. It opens the system print flow for the
 * WebView's content with A4 preselected, where the user can save it as a PDF.
 */
package com.norrania.gemmy.ui.chat

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView

/**
 * Once the document page is rendered, hands [webView] to the system print service under [title],
 * where it is saved as a PDF. [mode] is unused.
 */
class PdfRenderCallback(val context: Context, val title: String, val webView: WebView, val mode: Int) : Runnable {
    override fun run() {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // A4 is only the starting paper size; the print dialog still lets the user change it.
        printManager.print(title, webView.createPrintDocumentAdapter(title),
            PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build())
    }
}
