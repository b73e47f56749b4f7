package com.norrania.gemmy.data

/** A named group of prompt cards; the property names are the JSON keys. */
data class PromptCategory(
    val category: String,
    val prompts: List<PromptBoxe>
)
