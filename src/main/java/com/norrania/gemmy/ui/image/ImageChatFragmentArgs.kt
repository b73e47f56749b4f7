/*
 * Rebuilds image-chat navigation arguments from a Bundle such as the one NavImageChat writes.
 */
package com.norrania.gemmy.ui.image

import android.os.Bundle
import androidx.navigation.NavArgs

data class ImageChatFragmentArgs(
    val initialPrompt: String?,
    val imageUris: Array<String>?,
    val chatId: Long = -1
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ImageChatFragmentArgs {
            bundle.classLoader = ImageChatFragmentArgs::class.java.classLoader
            // Each key is read only if present. A missing key yields null, or -1 for chatId, which
            // matches the constructor default.
            return ImageChatFragmentArgs(
                if (bundle.containsKey("initialPrompt")) bundle.getString("initialPrompt") else null,
                if (bundle.containsKey("imageUris")) bundle.getStringArray("imageUris") else null,
                if (bundle.containsKey("chatId")) bundle.getLong("chatId") else -1
            )
        }
    }
}
