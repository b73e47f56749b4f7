package com.norrania.gemmy.api.tts

/**
 * gender holds plain strings, "FEMALE" or "MALE" in the catalogue; name is the full voice
 * identifier that gets persisted.
 */
data class VoiceOption(
    val name: String,
    val displayLabel: String,
    val gender: String
)
