/*
 * Robolectric tests of RemoteConfigLoader's config cache backed by SharedPreferences, and of
 * RemoteConfig.formatAppName. The static in-memory cache is set to null before and after every
 * test, so configs left by one test cannot answer another test's loadConfigs.
 */
package com.norrania.gemmy

import android.content.Context
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteConfigLoaderTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    @After
    fun clearMemory() {
        RemoteConfigLoader.cachedConfigs = null
    }

    @Test
    fun savedConfigsComeBackAfterTheMemoryCacheIsGone() {
        // Nothing has been saved in this test's fresh application, so loadConfigs reports null
        // rather than an empty list.
        assertNull(RemoteConfigLoader.loadConfigs(context))
        val config = RemoteConfig(
            modelName = "gemini-test",
            temperature = 0.3f,
            paywallWeights = mapOf("p3" to 1),
            variableWeights = mapOf("p1" to mapOf("a" to mapOf("v2" to 5)))
        )
        RemoteConfigLoader.saveConfigs(context, listOf(config))
        val loaded = RemoteConfigLoader.loadConfigs(context)!!.single()
        assertEquals(config, loaded)
        // Also reads the innermost weight through the nested maps: "p1", then "a", then "v2" gives
        // 5.
        assertEquals(5, loaded.variableWeights!!["p1"]!!["a"]!!["v2"])
    }

    @Test
    fun storedGarbageReadsAsNoConfigs() {
        // Malformed JSON under the "configs" key reads as null instead of throwing.
        context.getSharedPreferences("remote_config_cache", 0).edit().putString("configs", "{not json").commit()
        assertNull(RemoteConfigLoader.loadConfigs(context))
    }

    @Test
    fun formatAppNameFillsThePlaceholder() {
        assertEquals("Get Gemmy Max", RemoteConfig.formatAppName("Get {app_name} Max", context).toString())
    }
}
