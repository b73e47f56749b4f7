package com.norrania.gemmy.data

/** The last user config from the server, kept as JSON in "config_cache" under "user_config". */
data class CachedUserConfig(
    val tier: String,
    val allLimits: CreditLimits
)
