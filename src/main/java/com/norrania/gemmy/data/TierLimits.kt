/*
 * Per-tier message and image grant counts, parsed by Gson.
 */
package com.norrania.gemmy.data

import com.google.gson.annotations.SerializedName

data class TierLimits(
    @SerializedName("message_grant")
    val messageGrant: Int,
    @SerializedName("image_grant")
    val imageGrant: Int
)
