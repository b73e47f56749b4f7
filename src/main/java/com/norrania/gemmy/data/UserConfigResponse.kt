/*
 * A user-configuration response parsed by Gson: a success flag, tier name, test-account flag and
 * limits, plus nullable allLimits and error.
 */
package com.norrania.gemmy.data

import com.google.gson.annotations.SerializedName

data class UserConfigResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("tier")
    val tier: String,
    @SerializedName("isTestAccount")
    val isTestAccount: Boolean,
    @SerializedName("limits")
    val limits: TierLimits,
    @SerializedName("allLimits")
    val allLimits: CreditLimits?,
    @SerializedName("error")
    val error: String?
)
