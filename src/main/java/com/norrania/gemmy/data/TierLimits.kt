package com.norrania.gemmy.data

import b9.b_2

/**
 * Both grants are non-nullable Ints, so a missing key cannot be told apart from zero.
 */
data class TierLimits(
    @b_2("message_grant")
    val messageGrant: Int,
    @b_2("image_grant")
    val imageGrant: Int
)
