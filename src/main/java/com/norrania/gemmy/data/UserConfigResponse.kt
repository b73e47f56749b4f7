package com.norrania.gemmy.data

import b9.b_2

/**
 * limits is declared non-null, whereas allLimits and error are nullable, so only those two may be
 * absent.
 */
data class UserConfigResponse(
    @b_2("success")
    val success: Boolean,
    @b_2("tier")
    val tier: String,
    @b_2("isTestAccount")
    val isTestAccount: Boolean,
    @b_2("limits")
    val limits: TierLimits,
    @b_2("allLimits")
    val allLimits: CreditLimits?,
    @b_2("error")
    val error: String?
)
