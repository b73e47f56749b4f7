/*
 * A Runnable that sets the view it was given to GONE when it runs, for example after being posted
 * with a delay.
 */
package com.norrania.gemmy.ui.chat

import android.view.View

/** Hides [view] when run. [mode] is unused. */
class HideViewRunnable(val view: View, val mode: Int) : Runnable {
    override fun run() {
        view.visibility = View.GONE
    }
}
