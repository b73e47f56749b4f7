/*
 * A completion callback that refreshes the home login label. It does nothing when the fragment is
 * detached or has no view, because refreshLoginState writes to a view.
 */
package com.norrania.gemmy.ui.home

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** After the Google sign-out completes, home shows the signed-out state. */
class HomeCompleteListener(private val fragment: HomeFragment, private val mode: Int) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (fragment.isAdded && fragment.view != null) fragment.refreshLoginState()
    }
}
