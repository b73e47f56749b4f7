package com.norrania.gemmy.data

/** A prompt card of the Explore screen: its title, the prompt it sends, and the dialog lines shown for it. */
data class PromptBoxe(
    val title: String,
    val prompt: String,
    val dialogs: List<String> = emptyList()
)
