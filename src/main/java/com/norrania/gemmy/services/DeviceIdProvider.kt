/*
 * Returns a stable per-device key. It prefers Settings.Secure.ANDROID_ID and otherwise falls back
 * to a random UUID kept in the "device_id" preferences under "id".
 */
package com.norrania.gemmy.services

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * The id under which this device's usage is kept in the database: the Android id, which outlives
 * a reinstall, or else an id made once and stored.
 */
object DeviceIdProvider {

    fun getDeviceId(context: Context): String {
        // A null or blank Android id is skipped, so the fallback id is used instead.
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)?.takeIf { it.isNotBlank() }?.let { return it }
        val prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE)
        // The UUID is made only on the first call that finds no Android id. Later calls read the
        // stored value, so the id stays the same until app data is cleared.
        return prefs.getString("id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).apply() }
    }
}
