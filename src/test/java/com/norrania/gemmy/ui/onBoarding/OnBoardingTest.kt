/*
 * Walks a first launch from start to finish. MainActivity, with no isFirstLaunch stored, finishes
 * and starts OnBoardingActivity. Continue then moves the pager to the CreditFragment1 paywall.
 * Closing the paywall stores the launch flags, finishes onboarding and starts MainActivity.
 * noConfigsYet clears RemoteConfigLoader's cached configs and its private paywallVariant so the
 * paywall is chosen afresh. A second test checks that the terms link opens in a viewer.
 */
package com.norrania.gemmy.ui.onBoarding

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.ui.subscription.CreditFragment1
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

@RunWith(RobolectricTestRunner::class)
class OnBoardingTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun noConfigsYet() {
        com.norrania.gemmy.RemoteConfigLoader.cachedConfigs = null
        com.norrania.gemmy.RemoteConfigLoader::class.java.getDeclaredField("paywallVariant").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun firstLaunchGoesThroughWelcomeAndPaywallToHome() {
        RemoteConfigLoader::class.java.getDeclaredField("paywallVariant").apply { isAccessible = true }.set(null, null)
        RemoteConfigLoader.cachedConfigs = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no isFirstLaunch stored, MainActivity finishes during setup and records the
        // onboarding start.
        assertTrue(main.isFinishing)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(OnBoardingActivity::class.java.name, started.component!!.className)

        // Built with the intent MainActivity started, so onboarding sees the same extras.
        val onBoarding = Robolectric.buildActivity(OnBoardingActivity::class.java, started).setup().get()
        onBoarding.findViewById<View>(R.id.onboardingContinue).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, onBoarding.binding.viewPager.currentItem)
        val paywall = onBoarding.adapter.fragments[1]
        // Page 1 must be CreditFragment1 and be resumed, which means it is actually shown.
        assertTrue(paywall is CreditFragment1 && paywall.isResumed)

        onBoarding.findViewById<View>(R.id.paywall_close_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing the paywall stores isFirstLaunch as false and showDiscountAfterOnboarding as
        // true. Each getBoolean default is the value that would fail the check.
        assertFalse(context.getSharedPreferences("MyPrefs", 0).getBoolean("isFirstLaunch", true))
        assertTrue(context.getSharedPreferences("subs", 0).getBoolean("showDiscountAfterOnboarding", false))
        assertTrue(onBoarding.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(onBoarding).nextStartedActivity.component!!.className)
    }

    @Test
    fun termsOpenInAViewer() {
        val onBoarding = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        onBoarding.findViewById<View>(R.id.onboardingTerms).performClick()
        // The terms tap starts an ACTION_VIEW intent for the terms page.
        val intent = shadowOf(onBoarding).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://legal.example/terms/en/", intent.dataString)
    }
}
