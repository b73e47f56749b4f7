package com.norrania.gemmy.api

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.api.gemini.GeminiRestClient
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowAppIntegrityChecker::class])
class ApiClientsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubServer.shared()
        RemoteConfigLoader.cachedConfigs = listOf(RemoteConfig(allowGrounding = true))
    }

    @After
    fun tearDown() {
        RemoteConfigLoader.cachedConfigs = null
    }

    @Test
    fun textReplyWholeAndStreamed() = runBlocking {
        val client = GeminiRestClient.getInstance(context)
        client.clearHistory()
        val whole = client.sendMessage("Tell me about owls").getOrThrow()
        val chunks = client.streamMessage("Tell me about owls").toList()
        assertTrue(whole, whole.contains("Tell me about owls"))
        assertTrue(chunks.size > 1)
        assertEquals(whole, chunks.joinToString(""))
    }
}
