package handlers

import android.content.Context
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.RemoteConfigLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Back on the main screen: other tabs lead home; on home a free user sees the exit paywall once, then the app closes. */
@RunWith(RobolectricTestRunner::class)
class BackPressTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun returningUserWithVariantP2() {
        context.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        RemoteConfigLoader::class.java.getDeclaredField("paywallVariant").apply { isAccessible = true }.set(null, null)
        RemoteConfigLoader.cachedConfigs = listOf(Gson().fromJson("""{"paywallWeights":{"p2":1}}""", RemoteConfig::class.java))
    }

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.back() {
        onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun backLeadsHomeThenShowsTheExitPaywallOnceThenCloses() {
        val activity = start()
        activity.navController.navigate(R.id.navigation_more)
        activity.back()
        assertEquals(R.id.navigation_home, activity.navController.currentDestination?.id)
        activity.back()
        assertEquals(R.id.creditFrag2, activity.navController.currentDestination?.id)
        assertTrue(activity.exitPaywallShown)
        activity.back()
        assertEquals(R.id.navigation_home, activity.navController.currentDestination?.id)
        assertFalse(activity.isFinishing)
        activity.back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPaidUserLeavesFromHomeWithoutPaywall() {
        context.getSharedPreferences("subs", 0).edit().putBoolean("isBought", true).commit()
        BillingClient.setTestPurchases("subs", listOf(Purchase("""{"productId":"yearly_v1","purchaseState":1}""", "")))
        val activity = start()
        activity.back()
        BillingClient.setTestPurchases("subs", null)
        assertTrue(activity.isFinishing)
        assertFalse(activity.exitPaywallShown)
    }
}
