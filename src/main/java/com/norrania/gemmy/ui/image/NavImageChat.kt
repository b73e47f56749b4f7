/*
 * Navigation action to the image chat screen that carries an optional prompt, optional image URIs
 * and a chat id.
 */
package com.norrania.gemmy.ui.image

import android.os.Bundle
import androidx.navigation.NavDirections
import com.norrania.gemmy.R

data class NavImageChat(
    val initialPrompt: String?,
    val imageUris: Array<String>?,
    val chatId: Long = -1
) : NavDirections {
    override fun getActionId(): Int = R.id.nav_imageChat

    override fun getArguments(): Bundle {
        val result = Bundle()
        // All three keys are always written, even when null, so fromBundle finds them present and
        // reads null back.
        result.putString("initialPrompt", initialPrompt)
        result.putStringArray("imageUris", imageUris)
        result.putLong("chatId", chatId)
        return result
    }
}
