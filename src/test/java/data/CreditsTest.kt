/*
 * Checks daily message and image credits across CreditManager, the UsageService preferences and
 * this device's node under android_device_usage in Firebase Realtime Database. Each test starts as
 * a fresh install: UsageService's static fields are cleared, the whole database is wiped and an
 * anonymous user is signed in. Database writes land asynchronously, so awaitTrue polls for them.
 */
package data

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.norrania.gemmy.data.CreditManager
import com.norrania.gemmy.services.DeviceIdProvider
import com.norrania.gemmy.services.UsageService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CreditsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val usage = context.getSharedPreferences("usage_cache", Context.MODE_PRIVATE)
    private val deviceUsage = FirebaseDatabase.getInstance().getReference("android_device_usage")
        .child(DeviceIdProvider.getDeviceId(context))

    @Before
    fun freshInstall() {
        // UsageService keeps the first application's preferences for the life of the process;
        // each test runs in a new application, as after a restart.
        listOf("usagePrefs", "appContext", "cachedServerLimits").forEach {
            UsageService::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        // Wiping the whole database keeps one test's device record from being read back by the
        // next test as if the app had been reinstalled.
        FirebaseDatabase.getInstance().reference.removeValue()
        FirebaseAuth.getInstance().signInAnonymously()
    }

    @Test
    fun dailyCreditsFollowTheTierTableAndAreGrantedAgainOnANewDay() {
        val subs = context.getSharedPreferences("subs", Context.MODE_PRIVATE)
        val credits = CreditManager(context)
        // Each tier is stored through the subs flags, and currentCredits is read on the same day.
        // For example, the last pass stores isBought and isMax, which gives max with 100 messages
        // and 25 images.
        for ((tier, messages, images) in listOf(Triple("free", 5, 1), Triple("pro", 30, 5), Triple("max", 100, 25))) {
            subs.edit().putBoolean("isBought", tier != "free").putBoolean("isMax", tier == "max").commit()
            assertEquals(tier, messages, credits.currentCredits)
            UsageService.grantImageCredits(context)
            assertEquals(tier, images, usage.getInt("dailyImageCredits", 0))
        }
        awaitTrue { deviceUsage.child("dailyImageCredits").get().result.getValue(Long::class.java) == 25L }

        credits.deductCredit(100)
        usage.edit().putInt("dailyImageCredits", 0).commit()
        // After all 100 credits are spent and images are set to zero, a second grant on the same
        // day must refuse and leave both counts at zero.
        assertFalse(credits.grantDailyCredits())
        UsageService.grantImageCredits(context)
        assertEquals(0, credits.currentCredits)
        assertEquals(0, usage.getInt("dailyImageCredits", -1))

        // Backdating both reset dates makes the next reads count as a new day. The max tier is
        // still stored from the loop, so it gets 100 and 25 again.
        usage.edit().putString("lastMessageReset", "2000-01-01").putString("lastImageReset", "2000-01-01").commit()
        assertEquals(100, credits.currentCredits)
        UsageService.grantImageCredits(context)
        assertEquals(25, usage.getInt("dailyImageCredits", 0))
    }

    @Test
    fun aReinstallTakesTodaysCreditsBackFromTheDatabaseInsteadOfANewGrant() {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // The database says today's image credits are already used up. The date uses the same
        // yyyy-MM-dd form as the reset keys.
        deviceUsage.updateChildren(mapOf("dailyImageCredits" to 0, "lastImageReset" to today))

        UsageService.checkReinstallCredits(context)

        awaitTrue { usage.getString("lastImageReset", "") == today }
        // The default of -1 makes a missing key fail. A value of 0 shows the count was taken from
        // the database and no fresh grant was made.
        assertEquals(0, usage.getInt("dailyImageCredits", -1))
    }

    /**
     * Polls every 20 ms and throws IllegalStateException from check once 5000 ms have passed. A
     * condition that is already true returns at once.
     */
    private fun awaitTrue(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
