/*
 * Opens the Voice and Personalization screens from the More tab. It checks that their controls
 * persist through TtsVoicePreferences and PersonalizationPreferences, and that a voice preview
 * fetches audio from the stub server and plays it. It also checks that the tone and profile text
 * end up in the system instruction GeminiRestClient builds. open() builds a fresh MainActivity as
 * a returning user in each test, taps More and then the requested row, and returns the top
 * fragment cast to the caller's type.
 */
package com.norrania.gemmy.ui.more

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.api.gemini.GeminiContent
import com.norrania.gemmy.api.gemini.GeminiRestClient
import com.norrania.gemmy.api.tts.TtsVoicePreferences
import com.norrania.gemmy.utility.PersonalizationPreferences
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class VoiceAndPersonalizationTest {

    @Before
    fun setUp() {
        StubServer.shared()
    }

    /** From the start: the More tab, then its [row]; gives the screen that opens. */
    private fun <F : Fragment> open(row: Int): F {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.navigation_more).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // F is not reified, so a wrong type shows up as a ClassCastException where the result is
        // assigned in the caller.
        @Suppress("UNCHECKED_CAST")
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .childFragmentManager.fragments.last() as F
    }

    @Test
    fun voiceSpeedAndPitchPersistAndPreviewPlaysServerAudio() {
        val fragment = open<VoiceSettingsFragment>(R.id.rowVoice)
        val view = fragment.requireView()
        val ctx = fragment.requireContext()
        val rows = view.findViewById<LinearLayout>(R.id.voiceListContainer)
        // Voice at index 1 for the current language, which the test expects to match row 1 of the
        // list.
        val voice = TtsVoicePreferences.getVoicesForLanguage(TtsVoicePreferences.getLanguageCode())[1]

        rows.getChildAt(1).performClick()
        // Progress values that the test expects to be saved as rate 2.0 and pitch 5.0.
        view.findViewById<SeekBar>(R.id.speedSeekBar).progress = 175
        view.findViewById<SeekBar>(R.id.pitchSeekBar).progress = 15
        assertEquals(voice.name, TtsVoicePreferences.getSelectedVoiceName(ctx))
        assertTrue(rows.getChildAt(1).findViewById<RadioButton>(R.id.voiceRadio).isChecked)
        assertEquals(2.0f, TtsVoicePreferences.getSpeakingRate(ctx))
        assertEquals(5.0f, TtsVoicePreferences.getPitch(ctx))
        assertEquals("2.0x", view.findViewById<TextView>(R.id.speedValueText).text.toString())

        val audioFile = File(ctx.cacheDir, "tts_playback.audio")
        // Registers the path the fragment plays from with ShadowMediaPlayer, using MediaInfo(400,
        // 0), so the player can prepare that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioFile.path), ShadowMediaPlayer.MediaInfo(400, 0))
        val button = rows.getChildAt(1).findViewById<ImageView>(R.id.btnPreview)
        button.performClick()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s until the audio file exists or the preview ends.
        while (fragment.previewingVoice != null && !audioFile.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The preview is still marked as playing once the file is written, and the button stays
        // visible.
        assertEquals(voice.name, fragment.previewingVoice)
        assertEquals(View.VISIBLE, button.visibility)

        // The stand-in server speaks 60 ms a character at rate 1 (16 kHz, 16-bit): here at rate 2
        val previewText = ctx.getString(R.string.voice_preview_text, voice.languageCodes.first(), voice.displayLabel)
        val wav = ByteBuffer.wrap(audioFile.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        // Offset 40 of a standard 44-byte WAV header holds the data size. At rate 1, 16000 × 0.06
        // gives 960 samples a character, and rate 2 halves that to 480. At 2 bytes a sample that
        // is 960 bytes a character, times the preview text's length.
        assertEquals((16000 * 0.06 / 2.0).toInt() * previewText.length * 2, wav.getInt(40))

        button.performClick()
        // A second click stops the preview and clears previewingVoice.
        assertEquals(null, fragment.previewingVoice)
    }

    @Test
    fun toneAndProfileReachTheSystemInstruction() {
        val fragment = open<PersonalizationFragment>(R.id.rowPersonalization)
        val view = fragment.requireView()
        val rows = view.findViewById<LinearLayout>(R.id.toneListContainer)

        // Tone rows follow the order of the Tone enum, so the ordinal picks the row.
        rows.getChildAt(PersonalizationPreferences.Tone.FRIENDLY.ordinal).performClick()
        view.findViewById<EditText>(R.id.editNickname).setText("Ada")
        view.findViewById<EditText>(R.id.editAbout).setText("I keep bees")
        assertTrue(rows.getChildAt(PersonalizationPreferences.Tone.FRIENDLY.ordinal).findViewById<RadioButton>(R.id.toneRadio).isChecked)
        assertEquals(PersonalizationPreferences.Tone.FRIENDLY, PersonalizationPreferences.getTone(fragment.requireContext()))

        // The instruction the client sends with its next request (a client of this test's application)
        GeminiRestClient::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val client = GeminiRestClient.getInstance(fragment.requireContext())
        // Finds the private getSystemInstruction overload by its nine parameters. It is called
        // with every flag false and its text parts joined, so only the personalization lines are
        // checked.
        val build = GeminiRestClient::class.java.declaredMethods.first { it.name == "getSystemInstruction" && it.parameterCount == 9 }
        build.isAccessible = true
        val instruction = (build.invoke(client, false, false, false, false, false, false, false, false, false) as GeminiContent)
            .parts!!.joinToString("\n") { it.text ?: "" }
        assertTrue(instruction.contains("Adopt a friendly tone"))
        assertTrue(instruction.contains("The user's name is Ada."))
        assertTrue(instruction.contains("Additional context about the user: I keep bees."))
    }
}
