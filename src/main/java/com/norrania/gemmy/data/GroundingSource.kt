package com.norrania.gemmy.data

/**
 * A web source that grounded a model reply: its page title, address and the domain shown for it.
 */
data class GroundingSource(
    val title: String,
    val url: String,
    val domain: String
)
