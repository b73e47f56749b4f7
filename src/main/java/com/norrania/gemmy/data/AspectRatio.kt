package com.norrania.gemmy.data

/** An aspect ratio offered for image generation, e.g. "1:1" or "16:9". */
data class AspectRatio(
    val label: String
)
