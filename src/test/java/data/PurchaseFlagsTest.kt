/*
 * Drives SubscriptionTierProvider and PurchaseStatus from the isBought, isMax and isBoughtFromWeb
 * flags in the subs preferences, stepping through the free, pro, max and web-only states. The
 * local stored helper uses commit, which writes synchronously, so every read that follows sees the
 * new flags.
 */
package data

import android.content.Context
import com.norrania.gemmy.services.PurchaseStatus
import com.norrania.gemmy.services.SubscriptionTierProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PurchaseFlagsTest {

    @Test
    fun tierAndPurchaseFlagsComeFromWhatIsStored() {
        val context = RuntimeEnvironment.getApplication()
        val subs = context.getSharedPreferences("subs", Context.MODE_PRIVATE)
        fun stored(isBought: Boolean, isMax: Boolean, fromWeb: Boolean) =
            subs.edit().putBoolean("isBought", isBought).putBoolean("isMax", isMax).putBoolean("isBoughtFromWeb", fromWeb).commit()

        assertEquals("free", SubscriptionTierProvider.getTierBlocking(context))
        assertFalse(PurchaseStatus.isPremium(context))
        assertFalse(PurchaseStatus.isTestAccount())

        // isBought alone gives pro, and adding isMax gives max.
        stored(isBought = true, isMax = false, fromWeb = false)
        assertEquals("pro", SubscriptionTierProvider.getTierBlocking(context))
        assertFalse(PurchaseStatus.isMaxPlanActive(context))

        stored(isBought = true, isMax = true, fromWeb = false)
        assertEquals("max", SubscriptionTierProvider.getTierBlocking(context))

        // A web-only purchase first reads as pro. After refresh, the web flag on its own no longer
        // gives pro and the tier is free.
        stored(isBought = false, isMax = false, fromWeb = true)
        assertEquals("pro", SubscriptionTierProvider.getTierBlocking(context))
        PurchaseStatus.refresh(context)
        assertEquals("free", SubscriptionTierProvider.getTierBlocking(context))

        stored(isBought = true, isMax = true, fromWeb = true)
        // clear drops the purchase, so even with all three flags stored the tier returns to free
        // and isBought is false.
        PurchaseStatus.clear(context)
        assertEquals("free", SubscriptionTierProvider.getTierBlocking(context))
        assertFalse(PurchaseStatus.isBought(context))
    }
}
