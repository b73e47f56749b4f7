/*
 * Handles the completion of a Play services task for one of two hosts, picked by the mode given at
 * construction. Modes 0 and 1 treat the target as an ImageFragment and report a Firebase sign-in
 * result. They differ only in the label passed on success and the log text on failure. Any other
 * mode treats the target as a SettingsHost and records review agreement both in memory and in
 * preferences.
 */
package com.norrania.gemmy.ui.image

import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.SettingsHost

class AuthCompleteListener(
    private val target: View.OnCreateContextMenuListener,
    private val mode: Int
) : OnCompleteListener<Any> {

    override fun onComplete(task: Task<Any>) {
        when (mode) {
            0 -> {
                val fragment = target as ImageFragment
                // Both checks guard the UI work, since requireContext and the toast need an
                // attached fragment with a live view; a result that arrives late is only logged.
                if (fragment.isAdded && fragment.view != null) {
                    if (task.isSuccessful) {
                        fragment.onLoginSuccess("signInWithCredential")
                    } else {
                        Toast.makeText(fragment.requireContext(), "Authentication Failed", Toast.LENGTH_SHORT).show()
                        Log.w("Login", "Firebase Authentication Failed", task.exception)
                    }
                } else {
                    Log.w("Login", "Fragment not attached when Firebase auth completed.")
                }
            }
            1 -> {
                val fragment = target as ImageFragment
                if (fragment.isAdded && fragment.view != null) {
                    if (task.isSuccessful) {
                        fragment.onLoginSuccess("signInWithCredential (after collision)")
                    } else {
                        Toast.makeText(fragment.requireContext(), "Authentication Failed", Toast.LENGTH_SHORT).show()
                        Log.w("Login", "Firebase Authentication Failed after collision", task.exception)
                    }
                } else {
                    Log.w("Login", "Fragment not attached when Firebase auth completed.")
                }
            }
            else -> {
                val activity = target as SettingsHost
                // This branch never reads the task result, so the flag is set and persisted
                // whether or not the task succeeded.
                RemoteConfigLoader.reviewAgreed = true
                activity.subsPreferences.edit().putBoolean("ReviewAgreed", true).apply()
            }
        }
    }
}
