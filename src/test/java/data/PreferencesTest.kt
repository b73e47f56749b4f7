/*
 * Checks that the personalization tone and the text-to-speech voice settings survive a write and
 * are read back through their preference helpers. This includes a tone value written directly to
 * the underlying preferences file.
 */
package data

import com.norrania.gemmy.api.tts.TtsVoicePreferences
import com.norrania.gemmy.utility.PersonalizationPreferences
import com.norrania.gemmy.utility.PersonalizationPreferences.Tone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    @Test
    fun personalizationAndVoiceChoicesPersistAndAreReadBack() {
        val context = RuntimeEnvironment.getApplication()
        // With nothing stored, the tone falls back to DEFAULT.
        assertEquals(Tone.DEFAULT, PersonalizationPreferences.getTone(context))
        PersonalizationPreferences.setTone(context, Tone.NERDY)
        assertEquals(Tone.NERDY, PersonalizationPreferences.getTone(context))
        // The More screen's tone row writes value() straight into the same preference.
        context.getSharedPreferences("personalization_prefs", 0).edit().putString("tone", Tone.CANDID.value()).commit()
        assertEquals(Tone.CANDID, PersonalizationPreferences.getTone(context))

        assertNull(TtsVoicePreferences.getSelectedVoiceName(context))
        // Takes the last voice listed for tr-TR. The assertions below pin its name and its
        // language codes.
        val voice = TtsVoicePreferences.getVoicesForLanguage("tr-TR").last()
        TtsVoicePreferences.setSelectedVoiceName(context, voice.name)
        // A rate of 5 is stored but reads back as MAX_SPEAKING_RATE, so it is capped at the limit.
        // The pitch of -3 comes back unchanged. A delta of 0 demands exact equality.
        TtsVoicePreferences.setSpeakingRate(context, 5f)
        TtsVoicePreferences.setPitch(context, -3f)
        assertEquals("tr-TR-Wavenet-E", TtsVoicePreferences.getSelectedVoiceName(context))
        assertEquals(listOf("tr-TR"), voice.languageCodes)
        assertEquals(TtsVoicePreferences.MAX_SPEAKING_RATE, TtsVoicePreferences.getSpeakingRate(context), 0f)
        assertEquals(-3f, TtsVoicePreferences.getPitch(context), 0f)
    }
}
