/*
 * Keeps text-to-speech voice settings: it derives a language code from the device locale, maps
 * that code to a fixed list of voices, and stores the chosen voice name, speaking rate and pitch
 * in one private SharedPreferences file. getLanguageCode produces the kind of code that
 * getVoicesForLanguage and getDefaultVoice accept, and both accept any code by falling back to the
 * English voices. The setters clamp rate and pitch to their ranges before saving, while the
 * getters return the stored value or a default. Apart from the constant voice table, the object
 * holds no state of its own.
 */
package com.norrania.gemmy.api.tts

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale

object TtsVoicePreferences {

    /**
     * File name and keys under which the settings are saved; renaming any of them leaves values
     * already saved under the old name unread.
     */
    private const val PREFS_NAME = "tts_voice_prefs"
    private const val KEY_VOICE_NAME = "selected_voice_name"
    private const val KEY_SPEAKING_RATE = "speaking_rate"
    private const val KEY_PITCH = "pitch"

    /**
     * Defaults are returned when nothing is stored; the MIN and MAX pairs bound what the setters
     * save, so a rate saved through setSpeakingRate lies within 0.25 to 2.0 and a pitch saved
     * through setPitch lies within -10 to 10.
     */
    const val DEFAULT_SPEAKING_RATE = 1.0f
    const val DEFAULT_PITCH = 0.0f
    const val MIN_SPEAKING_RATE = 0.25f
    const val MAX_SPEAKING_RATE = 2.0f
    const val MIN_PITCH = -10.0f
    const val MAX_PITCH = 10.0f

    /**
     * Keyed by the bare lowercase language code that getVoicesForLanguage derives. Each list has
     * at least one voice, and its first entry is what getDefaultVoice returns, so reordering a
     * list changes the default. A voice name carries its own region, which can differ from the
     * device's: a Portuguese locale from Portugal still gets the pt-BR voices.
     */
    private val VOICE_MAP: Map<String, List<VoiceOption>> = mapOf(
        "en" to listOf(
            VoiceOption("en-US-Chirp3-HD-Kore", "Kore", "FEMALE"),
            VoiceOption("en-US-Chirp3-HD-Aoede", "Aoede", "FEMALE"),
            VoiceOption("en-US-Chirp3-HD-Leda", "Leda", "FEMALE"),
            VoiceOption("en-US-Chirp3-HD-Zephyr", "Zephyr", "FEMALE"),
            VoiceOption("en-US-Chirp3-HD-Puck", "Puck", "MALE"),
            VoiceOption("en-US-Chirp3-HD-Charon", "Charon", "MALE"),
            VoiceOption("en-US-Chirp3-HD-Fenrir", "Fenrir", "MALE"),
            VoiceOption("en-US-Chirp3-HD-Orus", "Orus", "MALE")
        ),
        "tr" to listOf(
            VoiceOption("tr-TR-Wavenet-C", "Female 1", "FEMALE"),
            VoiceOption("tr-TR-Wavenet-D", "Female 2", "FEMALE"),
            VoiceOption("tr-TR-Wavenet-B", "Male 1", "MALE"),
            VoiceOption("tr-TR-Wavenet-E", "Male 2", "MALE")
        ),
        "de" to listOf(
            VoiceOption("de-DE-Neural2-G", "Female", "FEMALE"),
            VoiceOption("de-DE-Neural2-H", "Male", "MALE")
        ),
        "fr" to listOf(
            VoiceOption("fr-FR-Neural2-F", "Female", "FEMALE"),
            VoiceOption("fr-FR-Neural2-G", "Male", "MALE")
        ),
        "es" to listOf(
            VoiceOption("es-ES-Neural2-A", "Female 1", "FEMALE"),
            VoiceOption("es-ES-Neural2-E", "Female 2", "FEMALE"),
            VoiceOption("es-ES-Neural2-F", "Male 1", "MALE"),
            VoiceOption("es-ES-Neural2-G", "Male 2", "MALE")
        ),
        "pt" to listOf(
            VoiceOption("pt-BR-Neural2-A", "Female 1", "FEMALE"),
            VoiceOption("pt-BR-Neural2-C", "Female 2", "FEMALE"),
            VoiceOption("pt-BR-Neural2-B", "Male", "MALE")
        ),
        "ja" to listOf(
            VoiceOption("ja-JP-Neural2-B", "Female", "FEMALE"),
            VoiceOption("ja-JP-Neural2-C", "Male 1", "MALE"),
            VoiceOption("ja-JP-Neural2-D", "Male 2", "MALE")
        ),
        "ko" to listOf(
            VoiceOption("ko-KR-Neural2-A", "Female 1", "FEMALE"),
            VoiceOption("ko-KR-Neural2-B", "Female 2", "FEMALE"),
            VoiceOption("ko-KR-Neural2-C", "Male", "MALE")
        ),
        "zh" to listOf(
            VoiceOption("cmn-CN-Wavenet-A", "Female 1", "FEMALE"),
            VoiceOption("cmn-CN-Wavenet-D", "Female 2", "FEMALE"),
            VoiceOption("cmn-CN-Wavenet-B", "Male 1", "MALE"),
            VoiceOption("cmn-CN-Wavenet-C", "Male 2", "MALE")
        ),
        "ar" to listOf(
            VoiceOption("ar-XA-Wavenet-A", "Female 1", "FEMALE"),
            VoiceOption("ar-XA-Wavenet-D", "Female 2", "FEMALE"),
            VoiceOption("ar-XA-Wavenet-B", "Male 1", "MALE"),
            VoiceOption("ar-XA-Wavenet-C", "Male 2", "MALE")
        ),
        "hi" to listOf(
            VoiceOption("hi-IN-Neural2-A", "Female 1", "FEMALE"),
            VoiceOption("hi-IN-Neural2-D", "Female 2", "FEMALE"),
            VoiceOption("hi-IN-Neural2-B", "Male 1", "MALE"),
            VoiceOption("hi-IN-Neural2-C", "Male 2", "MALE")
        ),
        "it" to listOf(
            VoiceOption("it-IT-Neural2-A", "Female 1", "FEMALE"),
            VoiceOption("it-IT-Neural2-E", "Female 2", "FEMALE"),
            VoiceOption("it-IT-Neural2-F", "Male", "MALE")
        ),
        "ru" to listOf(
            VoiceOption("ru-RU-Wavenet-A", "Female 1", "FEMALE"),
            VoiceOption("ru-RU-Wavenet-C", "Female 2", "FEMALE"),
            VoiceOption("ru-RU-Wavenet-B", "Male 1", "MALE"),
            VoiceOption("ru-RU-Wavenet-D", "Male 2", "MALE")
        ),
        "nl" to listOf(
            VoiceOption("nl-NL-Wavenet-F", "Female", "FEMALE"),
            VoiceOption("nl-NL-Wavenet-G", "Male", "MALE")
        ),
        "pl" to listOf(
            VoiceOption("pl-PL-Wavenet-F", "Female", "FEMALE"),
            VoiceOption("pl-PL-Wavenet-G", "Male", "MALE")
        ),
        "sv" to listOf(
            VoiceOption("sv-SE-Wavenet-A", "Female 1", "FEMALE"),
            VoiceOption("sv-SE-Wavenet-B", "Female 2", "FEMALE"),
            VoiceOption("sv-SE-Wavenet-C", "Male 1", "MALE"),
            VoiceOption("sv-SE-Wavenet-E", "Male 2", "MALE")
        ),
        "da" to listOf(
            VoiceOption("da-DK-Wavenet-F", "Female", "FEMALE"),
            VoiceOption("da-DK-Wavenet-G", "Male", "MALE")
        ),
        "fi" to listOf(
            VoiceOption("fi-FI-Wavenet-B", "Female", "FEMALE")
        ),
        "nb" to listOf(
            VoiceOption("nb-NO-Wavenet-F", "Female", "FEMALE"),
            VoiceOption("nb-NO-Wavenet-G", "Male", "MALE")
        ),
        "uk" to listOf(
            VoiceOption("uk-UA-Wavenet-B", "Female", "FEMALE")
        ),
        "id" to listOf(
            VoiceOption("id-ID-Wavenet-A", "Female 1", "FEMALE"),
            VoiceOption("id-ID-Wavenet-D", "Female 2", "FEMALE"),
            VoiceOption("id-ID-Wavenet-B", "Male 1", "MALE"),
            VoiceOption("id-ID-Wavenet-C", "Male 2", "MALE")
        ),
        "vi" to listOf(
            VoiceOption("vi-VN-Wavenet-A", "Female 1", "FEMALE"),
            VoiceOption("vi-VN-Wavenet-C", "Female 2", "FEMALE"),
            VoiceOption("vi-VN-Wavenet-B", "Male 1", "MALE"),
            VoiceOption("vi-VN-Wavenet-D", "Male 2", "MALE")
        ),
        "th" to listOf(VoiceOption("th-TH-Neural2-C", "Female", "FEMALE")),
        "cs" to listOf(VoiceOption("cs-CZ-Wavenet-B", "Female", "FEMALE")),
        "el" to listOf(VoiceOption("el-GR-Wavenet-B", "Female", "FEMALE")),
        "ro" to listOf(VoiceOption("ro-RO-Wavenet-B", "Female", "FEMALE")),
        "hu" to listOf(VoiceOption("hu-HU-Wavenet-B", "Female", "FEMALE")),
        "sk" to listOf(VoiceOption("sk-SK-Wavenet-B", "Female", "FEMALE")),
        "bg" to listOf(VoiceOption("bg-BG-Standard-B", "Female", "FEMALE")),
        "ms" to listOf(
            VoiceOption("ms-MY-Wavenet-A", "Female 1", "FEMALE"),
            VoiceOption("ms-MY-Wavenet-C", "Female 2", "FEMALE"),
            VoiceOption("ms-MY-Wavenet-B", "Male 1", "MALE"),
            VoiceOption("ms-MY-Wavenet-D", "Male 2", "MALE")
        ),
        "fil" to listOf(
            VoiceOption("fil-PH-Wavenet-A", "Female 1", "FEMALE"),
            VoiceOption("fil-PH-Wavenet-B", "Female 2", "FEMALE"),
            VoiceOption("fil-PH-Wavenet-C", "Male 1", "MALE"),
            VoiceOption("fil-PH-Wavenet-D", "Male 2", "MALE")
        )
    )

    /**
     * Builds a language-region code from the default locale, so Turkish in Turkey gives "tr-TR".
     * When the locale has no country, as with plain "en", mapLanguageToDefaultCode picks the
     * region and the result is "en-US".
     */
    fun getLanguageCode(): String {
        val locale = Locale.getDefault()
        // A blank country counts as absent and sends the language through the default-region
        // mapping.
        val cc = locale.country?.takeIf { it.isNotBlank() }
        return cc?.let { "${locale.language}-$it" } ?: mapLanguageToDefaultCode(locale.language)
    }

    /**
     * Accepts any code and returns a non-empty list; an unlisted language such as "sw-SW" gets the
     * English voices.
     */
    fun getVoicesForLanguage(languageCode: String): List<VoiceOption> {
        // Only the part before the first hyphen is used, lowercased, so "zh-CN" and "ZH" both
        // select the "zh" list. "in" is the legacy code Java's Locale can report for Indonesian,
        // so it is rewritten to "id".
        val key = languageCode.substringBefore("-").lowercase().let { if (it == "in") "id" else it }
        // VOICE_MAP contains an "en" entry, so the non-null assertion holds for every unmatched
        // key.
        return VOICE_MAP[key] ?: VOICE_MAP["en"]!!
    }

    /**
     * Returns null until a voice has been saved; the stored name is not checked against the
     * current language's list.
     */
    fun getSelectedVoiceName(context: Context): String? {
        return prefs(context).getString(KEY_VOICE_NAME, null)
    }

    fun setSelectedVoiceName(context: Context, voiceName: String) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this call already sees the new name.
        prefs(context).edit().putString(KEY_VOICE_NAME, voiceName).apply()
    }

    /**
     * first() does not throw here because every list in VOICE_MAP is non-empty; for "fi-FI" the
     * result is the only Finnish voice, and for an unlisted language it is the first English
     * voice.
     */
    fun getDefaultVoice(languageCode: String): VoiceOption {
        return getVoicesForLanguage(languageCode).first()
    }

    /**
     * Returns the stored rate unchanged, with no clamping on read, or 1.0 when nothing has been
     * saved.
     */
    fun getSpeakingRate(context: Context): Float =
        prefs(context).getFloat(KEY_SPEAKING_RATE, DEFAULT_SPEAKING_RATE)

    fun setSpeakingRate(context: Context, rate: Float) {
        // Out-of-range input is clamped rather than rejected: 3.0 is saved as 2.0 and 0.1 as 0.25.
        val clamped = rate.coerceIn(MIN_SPEAKING_RATE, MAX_SPEAKING_RATE)
        prefs(context).edit().putFloat(KEY_SPEAKING_RATE, clamped).apply()
    }

    fun getPitch(context: Context): Float =
        prefs(context).getFloat(KEY_PITCH, DEFAULT_PITCH)

    fun setPitch(context: Context, pitch: Float) {
        // -12 is saved as -10 and 15 as 10; values inside the range are saved unchanged.
        val clamped = pitch.coerceIn(MIN_PITCH, MAX_PITCH)
        prefs(context).edit().putFloat(KEY_PITCH, clamped).apply()
    }

    /**
     * Each accessor reopens the file by name rather than keeping a reference, and Android returns
     * the same preferences instance for the same name within the app.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Only used when the locale has no country. Listed languages get a fixed pairing, for example
     * "zh" becomes "zh-CN" and "ar" becomes "ar-XA". Any other language is paired with itself in
     * upper case, so "sw" yields "sw-SW" and "in" yields "in-IN", which getVoicesForLanguage still
     * maps to the Indonesian voices.
     */
    private fun mapLanguageToDefaultCode(lang: String): String = when (lang) {
        "tr" -> "tr-TR"
        "en" -> "en-US"
        "de" -> "de-DE"
        "fr" -> "fr-FR"
        "es" -> "es-ES"
        "it" -> "it-IT"
        "pt" -> "pt-BR"
        "ja" -> "ja-JP"
        "ko" -> "ko-KR"
        "zh" -> "zh-CN"
        "ar" -> "ar-XA"
        "hi" -> "hi-IN"
        "ru" -> "ru-RU"
        "nl" -> "nl-NL"
        "pl" -> "pl-PL"
        "sv" -> "sv-SE"
        "da" -> "da-DK"
        "fi" -> "fi-FI"
        "nb" -> "nb-NO"
        "uk" -> "uk-UA"
        "cs" -> "cs-CZ"
        "el" -> "el-GR"
        "ro" -> "ro-RO"
        "hu" -> "hu-HU"
        "sk" -> "sk-SK"
        "bg" -> "bg-BG"
        "th" -> "th-TH"
        "vi" -> "vi-VN"
        "id" -> "id-ID"
        "ms" -> "ms-MY"
        "fil" -> "fil-PH"
        else -> "$lang-${lang.uppercase()}"
    }
}
