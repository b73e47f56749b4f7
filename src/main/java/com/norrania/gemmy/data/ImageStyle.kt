package com.norrania.gemmy.data

/** An image style from "image_styles": its title, preview image and the text added to the prompt. */
data class ImageStyle(
    val title: String,
    val image: String,
    val promptExtension: String
)
