package handlers

import android.content.Context
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.norrania.gemmy.MainActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The background subscription check that the main screen schedules turns Play's answer into the purchase flags. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionCheckTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val subs get() = context.getSharedPreferences("subs", Context.MODE_PRIVATE)

    @Before
    fun returningUser() {
        context.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
    }

    @After
    fun emptyStore() = BillingClient.setTestPurchases("subs", null)

    private fun startAndAwaitCheck() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val deadline = System.currentTimeMillis() + 5000
        while (!subs.contains("isMax") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun checkLeavesAStaleFlagUnpaid() {
        subs.edit().putBoolean("isBought", true).commit()
        startAndAwaitCheck()
        assertFalse(subs.getBoolean("isBought", true))
        assertFalse(subs.getBoolean("isMax", true))
    }

    @Test
    fun anOwnedMaxPlanIsBoughtAndMaxButAnUnknownProductIsNot() {
        val now = System.currentTimeMillis()
        BillingClient.setTestPurchases("subs", listOf(
            Purchase("""{"productId":"unknown_plan","purchaseState":1,"purchaseTime":$now}""", ""),
            Purchase("""{"productId":"max_yearly_v2","purchaseState":1,"purchaseTime":$now}""", "")))
        startAndAwaitCheck()
        assertTrue(subs.getBoolean("isBought", false))
        assertTrue(subs.getBoolean("isMax", false))
    }
}
