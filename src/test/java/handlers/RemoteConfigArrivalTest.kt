/*
 * Seeds remote_config in Firebase Realtime Database, starts MainActivity and checks that the
 * fetched list reaches the activity, RemoteConfigLoader's static cache and storage. The After step
 * removes the node and clears the cache, so later tests start without them.
 */
package handlers

import android.content.Context
import com.google.firebase.database.FirebaseDatabase
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.RemoteConfigLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The remote configs fetched when the main screen starts are kept on it, stored and cached. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigArrivalTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun forget() {
        FirebaseDatabase.getInstance().getReference("remote_config").removeValue()
        RemoteConfigLoader.cachedConfigs = null
    }

    @Test
    fun arrivingConfigsAreKeptStoredAndCached() {
        context.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        // The config is written before the activity is built, so the fetch made during startup
        // finds it.
        FirebaseDatabase.getInstance().getReference("remote_config")
            .setValue(listOf(mapOf("mediation" to "max", "modelName" to "gemini-x", "paywallWeights" to mapOf("p3" to 1))))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals("gemini-x", activity.remoteConfig!!.single().modelName)
        assertEquals(activity.remoteConfig, RemoteConfigLoader.cachedConfigs)
        // With the cache emptied, loadConfigs has to read the stored copy, and the paywall weights
        // must survive that round trip.
        RemoteConfigLoader.cachedConfigs = null
        assertEquals(mapOf("p3" to 1), RemoteConfigLoader.loadConfigs(context)!!.single().paywallWeights)
    }
}
