/*
 * Sets the given view to GONE when run.
 */
package com.norrania.gemmy.ui.more

import android.view.View

/** Hides a banner once its time on screen is over. */
class HideRunnable(val view: View) : Runnable {
    override fun run() {
        view.visibility = View.GONE
    }
}
