/*
 * Decodes each URI in order and skips any for which loadBitmapFromUri returns null, so the list
 * can be shorter than the input.
 */
package com.norrania.gemmy.ui.image

import android.graphics.Bitmap

internal suspend fun ImageChatFragment.loadBitmaps(
    imageUris: List<android.net.Uri>,
    appContext: android.content.Context
): List<Bitmap> {
    val out = mutableListOf<Bitmap>()
    for (uri in imageUris) {
        val bmp = loadBitmapFromUri(uri, appContext)
        if (bmp != null) out.add(bmp)
    }
    return out
}
