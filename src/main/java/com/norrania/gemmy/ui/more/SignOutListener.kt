/*
 * Logs whether the sign-out task succeeded and, while the fragment is attached, shows the
 * signed-out toast either way.
 */
package com.norrania.gemmy.ui.more

import android.util.Log
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.norrania.gemmy.R

/** The end of the Google sign-out started from the More screen's account row (mode 0). */
class SignOutListener(
    val fragment: MoreFragment,
    val mode: Int
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        Log.i("MoreFragment", "Google sign-out finished: ${task.isSuccessful}")
        if (fragment.isAdded) Toast.makeText(fragment.requireContext(), R.string.more_signed_out, Toast.LENGTH_SHORT).show()
    }
}
