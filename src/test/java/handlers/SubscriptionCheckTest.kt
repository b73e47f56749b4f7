/*
 * Starts MainActivity with purchases seeded through BillingClient.setTestPurchases, then waits for
 * the background subscription check to write the subs flags. The helper idles the main looper
 * until a key appears or 5 s pass. The After step empties the test purchases.
 */
package handlers

import android.content.Context
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.norrania.gemmy.MainActivity
import org.junit.After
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
import org.robolectric.shadows.ShadowLog

/** The background subscription check that the main screen schedules turns Play's answer into the purchase flags. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionCheckTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each access fetches the preferences again.
     */
    private val subs get() = context.getSharedPreferences("subs", Context.MODE_PRIVATE)

    @Before
    fun returningUser() {
        context.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
    }

    @After
    fun emptyStore() = BillingClient.setTestPurchases("subs", null)

    /**
     * The default waits for isMax because the check writes it whether or not a plan is owned. On
     * timeout the loop simply stops and leaves any failure to the assertions.
     */
    private fun startAndAwaitCheck(done: () -> Boolean = { subs.contains("isMax") }) {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aPlanPastItsPeriodLogsTheRecurringPurchaseOnce() {
        // 26 * 86_400_000L is 2,246,400,000 ms, which is 26 days. That exceeds Int.MAX_VALUE,
        // which is why one factor is a Long.
        val bought = System.currentTimeMillis() - 26 * 86_400_000L
        // The stored monthly plan, paywall id, zeroed variant counters and initial purchase stamp
        // match the purchase that Play will report.
        subs.edit().putString("active_plan_type", "monthly").putString("last_paywall_id", "p1")
            .putInt("variant_a", 0).putInt("variant_b", 0).putInt("variant_c", 0).putInt("variant_d", 0).putInt("variant_e", 0)
            .putLong("initial_purchase_stamp_monthly", bought).commit()
        BillingClient.setTestPurchases("subs", listOf(
            Purchase("""{"productId":"monthly_v1","purchaseState":1,"purchaseTime":$bought}""", "")))
        startAndAwaitCheck { subs.contains("last_logged_rcr_monthly") }
        assertTrue(subs.getLong("last_logged_rcr_monthly", 0) > bought)
        // Counts the recurring_purchase events logged under the FirebaseAnalytics tag; exactly one
        // is expected.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith("event recurring_purchase") })
    }

    @Test
    fun checkLeavesAStaleFlagUnpaid() {
        subs.edit().putBoolean("isBought", true).commit()
        startAndAwaitCheck()
        // Defaults of true make a missing key fail as well as a stale one.
        assertFalse(subs.getBoolean("isBought", true))
        assertFalse(subs.getBoolean("isMax", true))
    }

    @Test
    fun anOwnedMaxPlanIsBoughtAndMaxButAnUnknownProductIsNot() {
        val now = System.currentTimeMillis()
        // The unknown product comes first, so the check has to look past it to find the max plan.
        BillingClient.setTestPurchases("subs", listOf(
            Purchase("""{"productId":"unknown_plan","purchaseState":1,"purchaseTime":$now}""", ""),
            Purchase("""{"productId":"max_yearly_v2","purchaseState":1,"purchaseTime":$now}""", "")))
        startAndAwaitCheck()
        assertTrue(subs.getBoolean("isBought", false))
        assertTrue(subs.getBoolean("isMax", false))
    }
}
