/*
 * Maps the purchase flags in PurchaseStatus to a tier string without any network call.
 */
package com.norrania.gemmy.services

import android.content.Context

/** The credit tier from the stored purchase flags: "max", "pro" or "free". */
object SubscriptionTierProvider {

    fun getTierBlocking(context: Context): String = when {
        // Checked first, because a Max buyer is also premium and would otherwise be given "pro".
        PurchaseStatus.isMaxPlanActive(context) -> "max"
        PurchaseStatus.isPremium(context) -> "pro"
        else -> "free"
    }
}
