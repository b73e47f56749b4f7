package com.norrania.gemmy.api.tts

/**
 * gender holds plain strings, "FEMALE" or "MALE" in the catalogue; name is the full voice
 * identifier that gets persisted.
 */
data class VoiceOption(
    val name: String,
    val displayLabel: String,
    val gender: String
) {
    /** The language the voice name starts with ("en-US" for "en-US-Chirp3-HD-Kore"); empty when the name has none. */
    val languageCodes: List<String>
        get() = listOfNotNull(Regex("^[a-z]{2,3}-[A-Z]{2}").find(name)?.value)
}
