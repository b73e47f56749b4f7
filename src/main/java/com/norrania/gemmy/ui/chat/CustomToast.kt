/*
 * Wraps Toast so that a fragment without a context shows nothing and does not throw.
 */
package com.norrania.gemmy.ui.chat

import android.widget.Toast
import androidx.fragment.app.Fragment

/** A short toast of a string resource, shown only while the fragment is attached. */
object CustomToast {
    fun show(fragment: Fragment, resId: Int) {
        // When the fragment is detached, context is null and the call returns without showing
        // anything.
        val context = fragment.context ?: return
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
