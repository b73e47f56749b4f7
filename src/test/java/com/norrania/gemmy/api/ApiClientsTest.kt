/*
 * Robolectric tests of the Gemini, Gemini image, Eachlabs, text-router and Cloud TTS clients
 * against the shared StubServer. ShadowAppIntegrityChecker makes the integrity check pass. The
 * clients are singletons from getInstance, so before each test setUp clears the Gemini history and
 * installs a remote config that allows grounding. tearDown drops the cached config again
 * afterwards.
 */
package com.norrania.gemmy.api

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.api.eachlabs.EachlabsRestClient
import com.norrania.gemmy.api.gemini.GeminiImageRestClient
import com.norrania.gemmy.api.gemini.GeminiRestClient
import com.norrania.gemmy.api.tts.CloudTtsClient
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

/** The clients against the stand-in server, behind the integrity check (a test-scoped shadow). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowAppIntegrityChecker::class])
class ApiClientsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubServer.shared()
        RemoteConfigLoader.cachedConfigs = listOf(RemoteConfig(allowGrounding = true))
        GeminiRestClient.getInstance(context).clearHistory()
    }

    @After
    fun tearDown() {
        RemoteConfigLoader.cachedConfigs = null
    }

    @Test
    fun textReplyWholeAndStreamed() = runBlocking {
        val client = GeminiRestClient.getInstance(context)
        // The same prompt is sent whole and streamed. The joined chunks must equal the whole
        // reply, and getting more than one chunk shows the reply really arrived in pieces.
        val whole = client.sendMessage("Tell me about owls").getOrThrow()
        val chunks = client.streamMessage("Tell me about owls").toList()
        assertTrue(whole, whole.contains("Tell me about owls"))
        assertTrue(chunks.size > 1)
        assertEquals(whole, chunks.joinToString(""))
    }

    @Test
    fun textRouterFollowsRemoteConfig() = runBlocking {
        val router = TextProviderRouter.getInstance(context)
        // The router reads the provider from the cached remote config on each call. The same
        // instance answers through openrouter here and through eachlabs once the config is swapped
        // below.
        RemoteConfigLoader.cachedConfigs = listOf(RemoteConfig(textProviderName = "openrouter"))
        router.clearHistory()
        val whole = router.sendMessage("Name three rivers").getOrThrow()
        assertTrue(whole, whole.endsWith("(answered by google/gemini-2.5-flash-lite)"))
        assertEquals(whole, router.streamMessage(userText = "Name three rivers").toList().joinToString(""))
        RemoteConfigLoader.cachedConfigs = listOf(RemoteConfig(textProviderName = "eachlabs"))
        assertTrue(router.sendMessage("Name three rivers").getOrThrow().endsWith("(answered by gemini-2-0-flash-lite)"))
    }

    @Test
    fun groundingSourcesParsed() = runBlocking {
        val client = GeminiRestClient.getInstance(context)
        client.sendMessage("weather in Oslo", useGrounding = true).getOrThrow()
        val sources = client.lastGroundingSources!!
        assertEquals(listOf("Source 1: weather in Oslo", "Source 2: weather in Oslo"), sources.map { it.title })
        assertTrue(sources.all { it.domain == "127.0.0.1" && it.url.contains("q=weather+in+Oslo") })
    }

    @Test
    fun imageGeneratedAtAskedSize() = runBlocking {
        val client = GeminiImageRestClient.getInstance(context)
        val wide = client.generateImage("gemini-2.5-flash-image", "a red fox", "16:9").getOrThrow()
        val tall = client.generateImage("imagen-4.0-fast-generate-001", "a red fox", "9:16").getOrThrow()
        // The long side is 512 and the short side follows the ratio: 512 × 9 / 16 = 288. So 16:9
        // gives 512x288 and 9:16 gives 288x512.
        assertEquals(512 to 288, wide.width to wide.height)
        assertEquals(288 to 512, tall.width to tall.height)
    }

    @Test
    fun imageEdited() = runBlocking {
        val original = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        val edited = GeminiImageRestClient.getInstance(context)
            .editImage("gemini-2.5-flash-image", "make it warmer", original).getOrThrow()
        assertEquals(80 to 60, edited.width to edited.height)
        // The edit keeps the size, and the centre pixel (40, 30) of the 80x60 gray bitmap must
        // change.
        assertNotEquals(original.getPixel(40, 30), edited.getPixel(40, 30))
    }

    @Test
    fun eachlabsJob() = runBlocking {
        val image = EachlabsRestClient.getInstance(context).generateImage("a castle", "4:3").getOrThrow()
        // 4:3 follows the same rule: 512 × 3 / 4 = 384.
        assertEquals(512 to 384, image.width to image.height)
    }

    @Test
    fun speechAudioAsLongAsText() = runBlocking {
        val wav = CloudTtsClient.getInstance(context).synthesize("Hello there", "en-US", "en-US-Neural2-A", 1f, 0f)!!
        val header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(wav, 0, 4))
        // 16 kHz mono 16-bit: 60 ms for each of the 11 characters
        assertEquals(660, header.getInt(40) / 2 * 1000 / header.getInt(24))
    }
}
