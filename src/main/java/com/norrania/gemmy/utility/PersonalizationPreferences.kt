/*
 * Reads and writes the chosen tone as its lowercase enum name in private shared preferences, and
 * falls back to the default tone when nothing usable is stored.
 */
package com.norrania.gemmy.utility

import android.content.Context

/**
 * The reply tone chosen on the personalization screen, kept in "personalization_prefs" under
 * "tone" (the nickname, occupation and about fields sit in the same file).
 */
object PersonalizationPreferences {

    private const val PREFS_NAME = "personalization_prefs"
    private const val KEY_TONE = "tone"

    /** GeminiRestClient picks the tone instruction by ordinal: keep this order. */
    enum class Tone {
        DEFAULT, PROFESSIONAL, FRIENDLY, CANDID, QUIRKY, EFFICIENT, NERDY;

        /**
         * This is the stored form, so FRIENDLY is saved as "friendly".
         */
        fun value(): String = name.lowercase()
    }

    fun getTone(context: Context): Tone {
        val stored = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TONE, null)
        // A missing key, or a value that matches no entry such as "Friendly", gives DEFAULT rather
        // than failing.
        return Tone.entries.firstOrNull { it.value() == stored } ?: Tone.DEFAULT
    }

    fun setTone(context: Context, tone: Tone) {
        // apply() writes to disk in the background, but getTone in the same process sees the new
        // value at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_TONE, tone.value()).apply()
    }
}
