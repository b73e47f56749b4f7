package com.norrania.gemmy.data

/**
 * The property name prompt_category also serves as the serialized key, since it carries no @SerializedName
 * annotation.
 */
data class prompts(
    val prompt_category: List<PromptCategory>
)
