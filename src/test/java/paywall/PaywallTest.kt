/*
 * Robolectric tests that start MainActivity with a remote config that weights a single paywall
 * variant, open that variant's paywall from home's upgrade button or from the after-onboarding
 * offer dialog, and check the fragment, prices, plan selection, closing and purchase handling on
 * screen. newRun resets RemoteConfigLoader's chosen variant and installs the configs, so each
 * start picks its variant anew even within one test. The store is seeded with
 * BillingClient.setTestProducts and setTestPurchases before an activity is built, and the After
 * hook empties both and the configs. The helpers then read and click views of whichever fragment
 * the nav host currently shows.
 */
package paywall

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.services.DeviceIdProvider
import com.norrania.gemmy.ui.credits.CreditTopUpBottomSheet
import com.norrania.gemmy.ui.home.HomeFragment
import com.norrania.gemmy.ui.subscription.CreditFragment1
import com.norrania.gemmy.ui.subscription.CreditFragment2
import com.norrania.gemmy.ui.subscription.CreditFragment3
import com.norrania.gemmy.ui.subscription.CreditFragment5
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import android.app.AlertDialog
import android.content.DialogInterface

/** The paywalls as a user meets them: home's upgrade button (or the offer after onboarding) opens this run's variant. */
@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    /**
     * The Robolectric application; flags written to its shared preferences before start are there
     * when the activity reads them in the same test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the "subs" preferences afresh; isBought, isMax and
     * showDiscountAfterOnboarding are kept there.
     */
    private val subs get() = app.getSharedPreferences("subs", Context.MODE_PRIVATE)
    private lateinit var activity: MainActivity

    @Before
    fun notFirstLaunch() {
        // Marks the launch as not the first, so closing a paywall goes home (see
        // closeAfterTheFirstLaunchGoesHome) rather than into the first-launch path.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false).apply()
    }

    @After
    fun emptyStoreAndConfigs() {
        // Clears the products, the owned subscriptions and the configs, so a later test starts
        // with an empty store and no variant.
        BillingClient.setTestProducts(null)
        BillingClient.setTestPurchases("subs", null)
        newRun(null)
    }

    /** Forgets this run's configs and paywall variant, as a new start of the app does. */
    private fun newRun(configs: List<RemoteConfig>?) {
        // paywallVariant is private and static (hence the null receiver), so reflection clears it;
        // without this, a second start in one test would reuse the variant picked by the first.
        RemoteConfigLoader::class.java.getDeclaredField("paywallVariant").apply { isAccessible = true }.set(null, null)
        RemoteConfigLoader.cachedConfigs = configs
    }

    /** A new run of the app, with remote config choosing [variant]. */
    private fun start(variant: String) {
        // The named variant is the only entry in paywallWeights, e.g. "p3" gives
        // {"paywallWeights":{"p3":1}}, so it is the variant this run can pick.
        newRun(listOf(Gson().fromJson("""{"paywallWeights":{"$variant":1}}""", RemoteConfig::class.java)))
        // setup() drives the activity through create, start, resume and visible, so the nav graph
        // and home are in place before the test clicks.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs posted main-thread work, such as pending navigation, before the test looks at the
        // screen.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Starts a run, taps home's upgrade button and returns the destination the navigation lands
     * on; the idle lets that navigation finish first.
     */
    private fun openFromHome(variant: String): Fragment {
        start(variant)
        shown().click(R.id.buttonUpgrade)
        ShadowLooper.idleMainLooper()
        return shown()
    }

    private fun openFromOffer(variant: String): Fragment {
        // Set before start, since the offer dialog must already be showing once start returns; its
        // positive button then opens the paywall.
        subs.edit().putBoolean("showDiscountAfterOnboarding", true).apply()
        start(variant)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        return shown()
    }

    private fun shown(): Fragment {
        // A NavHostFragment puts its destinations in its child fragment manager, in a container
        // with the host's own id, so the same id finds the current one.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        return host.childFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
    }

    /**
     * If the id is not in the fragment's view, findViewById gives null and these helpers fail with
     * a NullPointerException.
     */
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()
    private fun Fragment.visibility(id: Int) = requireView().findViewById<View>(id).visibility

    /**
     * One subscription offer with one pricing phase; priceAmountMicros is the price times a
     * million, e.g. $4.99 is 4_990_000.
     */
    private fun product(id: String, price: String, micros: Long) = ProductDetails(
        """{"productId":"$id","type":"subs","title":"$id","subscriptionOfferDetails":[{"offerToken":"t-$id",
        "pricingPhases":[{"formattedPrice":"$price","priceAmountMicros":$micros,"priceCurrencyCode":"USD"}]}]}"""
    )

    /**
     * The four subscription products that storePricesShow and the purchase tests expect the
     * paywalls to read.
     */
    private fun stockStore() = BillingClient.setTestProducts(listOf(
        product("weekly_v1", "$4.99", 4_990_000), product("monthly_v1", "$9.99", 9_990_000),
        product("yearly_v1", "$59.99", 59_990_000), product("max_yearly_v1", "$119.99", 119_990_000)
    ))

    @Test
    fun eachVariantOpensItsPaywall() {
        // Each openFromHome is a new run with its own activity, so the destination check below
        // looks at the p5 run before the offer run replaces it.
        assertTrue(openFromHome("p1") is CreditFragment1)
        assertTrue(openFromHome("p2") is CreditFragment2)
        assertTrue(openFromHome("p3") is CreditFragment3)
        assertTrue(openFromHome("p5") is CreditFragment5)
        assertEquals(R.id.creditFrag5, activity.navController.currentDestination!!.id)
        assertTrue(openFromOffer("p3") is CreditFragment3)
    }

    @Test
    fun storePricesShow() {
        stockStore()
        val p1 = openFromHome("p1")
        assertEquals("$4.99", p1.text(R.id.textPriceWeekly))
        assertEquals("$9.99", p1.text(R.id.textPrice1))
        // The max tier's yearly price, $119.99, fills this line, while the $59.99 yearly goes to
        // p2 and p5.
        assertEquals("Billed yearly at $119.99", p1.text(R.id.textMaxYearlyBilled))
        assertEquals("$59.99", openFromHome("p2").text(R.id.textPriceYearly))
        assertEquals("$9.99", openFromHome("p3").text(R.id.textPriceMonthly))
        val p5 = openFromHome("p5")
        assertEquals("Just $59.99 per year", p5.text(R.id.yearlyPrice))
        // The expected 76 agrees with yearly set against 52 weekly payments: 59.99 / (4.99 × 52) =
        // 59.99 / 259.48 ≈ 0.231, about 76.9% saved with the fraction dropped.
        assertEquals("Save 76%", p5.text(R.id.textSavePercentage))
    }

    @Test
    fun planChoiceAndTierToggleChangeTheSelection() {
        val p1 = openFromHome("p1") as CreditFragment1
        // Yearly is preselected at index 2; weekly is index 0.
        assertEquals(2, p1.selectedPlanIndex)
        p1.click(R.id.layoutWeekly)
        assertEquals(0, p1.selectedPlanIndex)
        assertEquals(View.GONE, p1.visibility(R.id.textMoneyBack))
        // The tier toggle sets maxSelected and shows the matching price box while hiding the
        // other.
        p1.click(R.id.toggleMax)
        assertTrue(p1.maxSelected)
        assertEquals(View.VISIBLE, p1.visibility(R.id.priceBoxMax))
        assertEquals(View.GONE, p1.visibility(R.id.priceBoxPro))
        p1.click(R.id.togglePro)
        assertFalse(p1.maxSelected)
        assertEquals(View.VISIBLE, p1.visibility(R.id.priceBoxPro))

        val p5 = openFromHome("p5")
        // On p5 only the yearly plan shows the money-back line.
        for ((plan, shown) in listOf(R.id.layoutWeekly to View.GONE, R.id.layoutMonthly to View.GONE, R.id.layoutYearly to View.VISIBLE)) {
            p5.click(plan)
            assertEquals(shown, p5.visibility(R.id.textMoneyBack))
        }
    }

    @Test
    fun buyingEndsUnpaidAndTheUserStays() {
        stockStore()
        val p3 = openFromHome("p3")
        // The purchase that continue starts does not end paid in this test, so isBought stays
        // false and p3's paywall stays the destination.
        p3.click(R.id.buttonContinue)
        ShadowLooper.idleMainLooper()
        assertFalse(subs.getBoolean("isBought", false))
        assertEquals(R.id.creditFrag3, activity.navController.currentDestination!!.id)
    }

    @Test
    fun restoringWithNoPurchasesChangesNothing() {
        // No purchases are seeded, so whatever the paywall finds owned on opening must leave both
        // flags unset and the paywall in place.
        openFromHome("p5")
        assertFalse(subs.getBoolean("isBought", false))
        assertFalse(subs.getBoolean("isMax", false))
        assertEquals(R.id.creditFrag5, activity.navController.currentDestination!!.id)
    }

    /** On the first launch the paywall closes into the app (OnBoardingTest); later it goes home. */
    @Test
    fun closeAfterTheFirstLaunchGoesHome() {
        // Because notFirstLaunch ran, closing leads to home.
        openFromHome("p3").click(R.id.paywall_close_button)
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.navigation_home, activity.navController.currentDestination!!.id)
        assertTrue(shown() is HomeFragment)
    }

    @Test
    fun manageSubscriptionOpensTheStorePage() {
        // The manage link starts an activity whose data is the store's subscriptions page for the
        // app's package.
        openFromHome("p2").click(R.id.textManageSubs)
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.norrania.gemmy",
            shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun topUpSheetOpensWithItsPacks() {
        // Only the 50-credit pack has a product, so the 10-credit pack's label falls back to the
        // check_price string.
        BillingClient.setTestProducts(listOf(ProductDetails(
            """{"productId":"credits_50","type":"inapp","title":"50 credits","oneTimePurchaseOfferDetails":
            {"formattedPrice":"$2.99","priceAmountMicros":2990000,"priceCurrencyCode":"USD"}}"""
        )))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val sheet = CreditTopUpBottomSheet()
        // The sheet is shown on the activity's own fragment manager, outside navigation, and needs
        // no variant.
        sheet.show(activity.supportFragmentManager, "CreditTopUpBottomSheet")
        ShadowLooper.idleMainLooper()
        assertTrue(sheet.dialog!!.isShowing)
        assertEquals("50 image credits · $2.99", sheet.text(R.id.topUpPackMedium))
        assertEquals("10 image credits · " + app.getString(R.string.check_price), sheet.text(R.id.topUpPackSmall))
    }

    @Test
    fun anOwnedPurchaseIsRecordedBeforeItsSignatureIsChecked() {
        // purchaseState 1 is Play Billing's purchased state; the signature given is one the app
        // will reject.
        BillingClient.setTestPurchases("subs", listOf(Purchase(
            """{"productIds":["max_yearly_v1"],"purchaseState":1,"purchaseToken":"tok-1","purchaseTime":1700000000000}""",
            "bm90LWEtc2lnbmF0dXJl"
        )))
        openFromHome("p3")
        // The flags and the backend record come first; the store signature then fails, so the
        // purchase is not acknowledged and the paywall stays.
        assertTrue(subs.getBoolean("isBought", false))
        assertTrue(subs.getBoolean("isMax", false))
        // get().result reads the task's result without waiting, so the record must already be
        // written by the time openFromHome returns.
        val record = FirebaseDatabase.getInstance().getReference("purchases").child(DeviceIdProvider.getDeviceId(app)).get().result
        assertEquals("max", record.child("tier").getValue(String::class.java))
        assertEquals("Error : Invalid Purchase", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.creditFrag3, activity.navController.currentDestination!!.id)
    }
}
