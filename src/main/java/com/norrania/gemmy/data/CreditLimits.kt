/*
 * Maps a tier name to its TierLimits.
 */
package com.norrania.gemmy.data

import com.google.gson.annotations.SerializedName

/** Daily grants of each tier; any tier other than "max" or "pro" counts as free. */
data class CreditLimits(
    @SerializedName("free")
    val free: TierLimits,
    @SerializedName("pro")
    val pro: TierLimits,
    @SerializedName("max")
    val max: TierLimits
) {
    /**
     * Matching is exact, so "Pro" or an unknown tier such as "basic" gets the free limits.
     */
    fun forTier(tier: String): TierLimits = when (tier) {
        "max" -> max
        "pro" -> pro
        else -> free
    }
}
