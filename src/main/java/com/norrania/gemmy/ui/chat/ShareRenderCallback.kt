/*
 * Renders the full content of a WebView into an off-screen bitmap and offers it through the system
 * share chooser. run lays the view out at a fixed width and its whole content height, paints it on
 * white, saves it to the shared image store, then opens a chooser that points at the saved image.
 */
package com.norrania.gemmy.ui.chat

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import com.norrania.gemmy.R

/**
 * Once the page with rendered math is ready, draws [webView] into a picture and shares it.
 * [mode] is unused.
 */
class ShareRenderCallback(val context: Context, val webView: WebView, val mode: Int) : Runnable {
    override fun run() {
        // The screen width is used, but never less than 720 px, so a narrow screen still gives a
        // readable image; a 540 px screen renders at 720.
        val width = context.resources.displayMetrics.widthPixels.coerceAtLeast(720)
        webView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // contentHeight is in CSS pixels, so it is scaled by density; with 2000 and density 2.75
        // that gives 5500. The larger of this and the measured height is used, and the floor of 1
        // keeps createBitmap from failing on an empty page.
        val height = maxOf(webView.measuredHeight, (webView.contentHeight * context.resources.displayMetrics.density).toInt(), 1)
        webView.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The bitmap is filled with white first, so transparent parts of the page come out white
        // in the image.
        canvas.drawColor(Color.WHITE)
        webView.draw(canvas)
        // When insertImage cannot store the image it returns null, and nothing is shared.
        val imagePath = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "shared_message", "share message") ?: return
        val share = Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath))
        // NEW_TASK is added because context need not be an Activity.
        context.startActivity(Intent.createChooser(share, context.getString(R.string.str_share))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
