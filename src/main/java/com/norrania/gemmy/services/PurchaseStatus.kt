/*
 * Read-only views over three boolean flags in the "subs" preferences. SubscriptionService writes
 * isBoughtFromWeb into the same file under the same key. A missing flag reads as false, so a fresh
 * install is free.
 */
package com.norrania.gemmy.services

import android.content.Context

/**
 * The purchase state as stored in the "subs" preferences: isBought (a Play subscription),
 * isMax (its plan is Max) and isBoughtFromWeb (a subscription bought on the web for the
 * signed-in account).
 */
object PurchaseStatus {

    /**
     * Must match the file name that SubscriptionService writes to.
     */
    private const val PREFS_NAME = "subs"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isBought(context: Context): Boolean = prefs(context).getBoolean("isBought", false)

    fun isBoughtFromWeb(context: Context): Boolean = prefs(context).getBoolean("isBoughtFromWeb", false)

    /**
     * Either source of purchase counts as premium.
     */
    fun isPremium(context: Context): Boolean = isBought(context) || isBoughtFromWeb(context)

    /**
     * Max needs a Play purchase. isMax with only a web subscription still counts as premium but
     * not as Max.
     */
    fun isMaxPlanActive(context: Context): Boolean = isBought(context) && prefs(context).getBoolean("isMax", false)

    /** No account is a test account: nothing skips a credit or purchase check. */
    fun isTestAccount(): Boolean = false

    /** Forgets every purchase flag, e.g. before the account signs out. */
    fun clear(context: Context) {
        // All three keys are removed, so every check afterwards returns false until new flags are
        // written.
        prefs(context).edit().remove("isBought").remove("isMax").remove("isBoughtFromWeb").apply()
    }

    /** The web subscription belongs to the signed-in account, so it no longer counts once the account leaves. */
    fun refresh(context: Context) {
        // Only the web flag is dropped. A Play purchase stays in force.
        prefs(context).edit().remove("isBoughtFromWeb").apply()
    }
}
