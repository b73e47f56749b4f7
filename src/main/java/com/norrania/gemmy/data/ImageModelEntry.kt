package com.norrania.gemmy.data

/** An image model offered in the model selector: its API name, the label shown, and whether it is an Imagen model. */
data class ImageModelEntry(
    val modelName: String,
    val modelLabel: String,
    val isImagen: Boolean = false
)
