/*
 * Robolectric tests of how MainActivity starts for a returning user. They cover the home screen
 * shown through the navigation graph with bottom navigation, ads starting for a free user, and
 * ads, upgrade and mail hidden for a paid user. They also cover the post-onboarding discount
 * dialog, which shows once. Every test starts with isFirstLaunch false, and each test writes its
 * own settings to SharedPreferences before start() builds the activity, because the activity reads
 * them while it starts.
 */
package com.norrania.gemmy

import android.content.Context
import android.os.Looper
import android.view.View
import com.applovin.sdk.AppLovinSdk
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norrania.gemmy.ui.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun returningUser() {
        context.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
    }

    /**
     * apsAdsEnabled is a static on RemoteConfigLoader, so without this reset it would stay true
     * into later tests after consentLetsAdsStartOnceForAFreeUser sets it.
     */
    @After
    fun amazonBidOff() {
        RemoteConfigLoader.apsAdsEnabled = false
    }

    /**
     * setup() drives the activity through create, start, post-create, resume and visible. Idling
     * the main looper afterwards lets posted work, such as the first navigation, finish.
     */
    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * single() fails unless the nav host holds exactly one fragment, which also proves that no
     * second destination was pushed.
     */
    private fun home(activity: MainActivity): HomeFragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .childFragmentManager.fragments.single() as HomeFragment

    @Test
    fun startShowsHomeThroughTheNavGraphWithBottomNavigation() {
        val activity = start()
        assertEquals(R.id.navigation_home, activity.navController.currentDestination?.id)
        assertTrue(home(activity).isResumed)
        assertTrue(activity.findViewById<View>(R.id.homeGreeting).isShown)
        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(View.VISIBLE, navView.visibility)
        assertEquals(R.id.navigation_home, navView.selectedItemId)
    }

    @Test
    fun consentLetsAdsStartOnceForAFreeUser() {
        // Past the first launches, where the started SDK loads the banner.
        context.getSharedPreferences("MyPrefs", 0).edit().putInt("launchCount", 2).commit()
        RemoteConfigLoader.apsAdsEnabled = true
        val fragment = home(start())
        // The SDK finishes initialising asynchronously, so the loop polls every 20 ms for up to
        // 5000 ms before asserting. A slower start fails the test.
        val deadline = System.currentTimeMillis() + 5000
        while (!AppLovinSdk.getInstance(context).isInitialized && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(fragment.mobileAdsInitialized.get())
        assertTrue(AppLovinSdk.getInstance(context).isInitialized)
        // The Amazon bid's answer (no fill from the stand-in) loads the banner
        assertEquals(View.VISIBLE, fragment.maxAdView.visibility)
        assertEquals(View.VISIBLE, fragment.buttonUpgrade.visibility)
    }

    @Test
    fun paidUserSeesNoUpgradeAdOrMail() {
        context.getSharedPreferences("subs", 0).edit().putBoolean("isBought", true).commit()
        val fragment = home(start())
        assertEquals(View.GONE, fragment.buttonUpgrade.visibility)
        assertEquals(View.GONE, fragment.maxAdView.visibility)
        assertEquals(View.GONE, fragment.mailIcon.visibility)
        // For a paid user the ads SDK is never started.
        assertFalse(fragment.mobileAdsInitialized.get())
    }

    @Test
    fun discountOfferAfterOnboardingShowsOnceAndIsDismissed() {
        context.getSharedPreferences("subs", 0).edit().putBoolean("showDiscountAfterOnboarding", true).commit()
        val activity = start()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(RemoteConfigLoader.showDiscountDialog)
        // The default passed here is true, so reading false proves the start wrote the flag back
        // as false rather than leaving it absent.
        assertFalse(context.getSharedPreferences("subs", 0).getBoolean("showDiscountAfterOnboarding", true))
        // Dismissing the dialog closes it and clears the showDiscountDialog flag that the start
        // had set.
        activity.dismissDiscountDialog()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(RemoteConfigLoader.showDiscountDialog)
    }
}
