/*
 * A click listener that sets the view it was given to GONE.
 */
package com.norrania.gemmy.ui.chat

import android.view.View

/** Hides [view] on a click. [mode] is unused. */
class HideViewClickListener(val view: View, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        view.visibility = View.GONE
    }
}
