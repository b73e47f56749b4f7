/*
 * An object for WebView.addJavascriptInterface. Its single method relays the page's
 * render-finished signal to native code.
 */
package com.norrania.gemmy.ui.chat

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/** Lets a page's script say it has rendered; [callback] then runs on the main thread. */
class JavascriptBridge(val callback: Runnable) {
    @JavascriptInterface
    fun onRenderFinished() {
        // JavaScript-interface calls arrive on a WebView background thread, so the callback is
        // posted to the main looper before it touches views.
        Handler(Looper.getMainLooper()).post(callback)
    }
}
