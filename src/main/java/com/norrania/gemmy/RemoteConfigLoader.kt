/*
 * Keeps the remote config list in two levels: memory first, then a JSON string in the
 * remote_config_cache preferences, which loadConfigs parses once and then holds. saveConfigs
 * writes only the stored copy, so the memory copy changes only when cachedConfigs is assigned.
 * Process-wide flags that screens set and read sit alongside it. The object also holds a
 * navigation wrapper that swallows bad-destination errors and the per-run paywall choice, which is
 * drawn from the first config's weights.
 */
package com.norrania.gemmy

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.random.Random

/** Remote configs (memory cache over the stored copy), the app-wide flags and safe navigation. */
object RemoteConfigLoader {
    private const val TAG = "RemoteConfigLoader"
    private const val PREFS = "remote_config_cache"
    private const val KEY_CONFIGS = "configs"

    /** The configs held in memory; set after a fetch has been saved. */
    @JvmField
    var cachedConfigs: List<RemoteConfig>? = null

    /**
     * These flags are plain process memory; they reset on every start, and MainActivity reloads
     * several of them from preferences.
     */
    @JvmField var appLovinInitialized = false
    @JvmField var apsAdsEnabled = false
    @JvmField var displayShortcutsBar = true
    @JvmField var documentLauncherDisplayed = false
    @JvmField var launchCount = 0
    @JvmField var paywallSuppressed = false
    @JvmField var reviewAgreed = false
    /** A paywall (discount) dialog is pending; cleared once a purchase completes. */
    @JvmField var showDiscountDialog = false
    @JvmField var signInLaunched = false

    private var paywallVariant: String? = null

    /** The configs in memory, else the ones [saveConfigs] stored; null when there are none. */
    @JvmStatic
    fun loadConfigs(context: Context): List<RemoteConfig>? {
        // Once memory holds a list, the stored copy is not read again in this process, even after
        // saveConfigs writes a newer one.
        cachedConfigs?.let { return it }
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CONFIGS, null)
            ?: return null
        return try {
            val type = object : TypeToken<List<RemoteConfig>>() {}.type
            // Gson returns null for the JSON text "null", so the memory cache stays empty and the
            // next call parses the stored string again.
            val configs: List<RemoteConfig>? = Gson().fromJson(json, type)
            cachedConfigs = configs
            configs
        } catch (e: Exception) {
            Log.e(TAG, "Stored configs unreadable", e)
            null
        }
    }

    /** Stores the configs as JSON so the next start has them before a fetch completes. */
    @JvmStatic
    fun saveConfigs(context: Context, configs: List<RemoteConfig>) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_CONFIGS, Gson().toJson(configs)).apply()
    }

    /** Navigates, logging instead of crashing when the id is not reachable from here. */
    @JvmStatic
    @JvmOverloads
    fun navigateTo(navController: NavController, destinationId: Int, args: Bundle? = null, navOptions: NavOptions? = null) {
        try {
            navController.navigate(destinationId, args, navOptions)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Navigation to $destinationId failed: ${e.message}")
        } catch (e: IllegalStateException) {
            Log.e(TAG, "Navigation to $destinationId failed: ${e.message}")
        }
    }

    /** The paywall ("p1".."p5") for this run, picked once by the configured weights; "p1" without them. */
    @JvmStatic
    fun getPaywallVariant(context: Context): String {
        paywallVariant?.let { return it }
        // Only the first config counts, and weights of zero or less are dropped before the total
        // is taken.
        val weights = loadConfigs(context)?.firstOrNull()?.paywallWeights?.filterValues { it > 0 }
        var chosen = "p1"
        if (!weights.isNullOrEmpty()) {
            // Worked example: weights p1=2 and p3=3 give a roll from 0 to 4. A roll of 0 or 1
            // picks p1; a roll of 2 to 4 becomes 0 to 2 after 2 is subtracted and picks p3. The
            // walk follows the map's iteration order.
            var roll = Random.nextInt(weights.values.sum())
            for ((id, weight) in weights) {
                if (roll < weight) { chosen = id; break }
                roll -= weight
            }
        }
        // Cached for the rest of the process, so a later config change does not move the user to
        // another paywall during this run.
        paywallVariant = chosen
        return chosen
    }

    /** True while the app shows its dark theme. */
    @JvmStatic
    fun isDarkMode(): Boolean = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
}
