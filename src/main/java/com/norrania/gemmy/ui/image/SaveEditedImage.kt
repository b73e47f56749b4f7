package com.norrania.gemmy.ui.image

import android.graphics.Bitmap
import app.latex.ImageSaver

/**
 * Saves [compressed] for the given AI message via [ImageSaver] and returns
 * the saved path.
 */
internal fun ImageChatFragment.saveEditedImage(
    appContext: android.content.Context,
    compressed: Bitmap,
    aiMessageId: Long
): String? =
    ImageSaver().saveImage(appContext, compressed, chatId, aiMessageId)
