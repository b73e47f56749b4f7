/*
 * MainActivity implements this with its "subs" preferences file.
 */
package com.norrania.gemmy

import android.content.SharedPreferences

/** An activity that holds the app's settings preferences. */
interface SettingsHost {
    val subsPreferences: SharedPreferences
}
