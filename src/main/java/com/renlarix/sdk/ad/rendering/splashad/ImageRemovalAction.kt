/*
 * Reveals the controller's web view and detaches the optional placeholder image from its parent
 * layout, as a callable action; a null image or one without a ViewGroup parent only skips the
 * detach.
 */
package com.renlarix.sdk.ad.rendering.splashad

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy

internal class ImageRemovalAction(
    private val imageView: ImageView?,
    private val controller: SplashAdController) : () -> Unit {
    override operator fun invoke() = removeImageView()

    // Shows the web view and detaches the placeholder image; failures are logged and ignored.
    private fun removeImageView() {
        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            // Done first, so the web view stays shown even if detaching the image then throws.
            controller.webView.visibility = View.VISIBLE
            (imageView?.parent as? ViewGroup)?.apply {
                removeView(imageView)
            }
        } catch (e: Throwable) {
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> Unit
            }
        }
    }
}
