package com.norrania.gemmy.ui.more

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The More tab from the start: each row and what it leads to. */
@RunWith(RobolectricTestRunner::class)
class MoreScreenTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun openMore() {
        context.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.navigation_more).performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun shown(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
        .childFragmentManager.fragments.last()

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun rowsOpenTheirScreens() {
        assertEquals(R.id.navigation_more, activity.navController.currentDestination?.id)
        assertTrue(shown() is MoreFragment)
        assertEquals(context.getString(R.string.more_credits_count, 0), activity.findViewById<TextView>(R.id.creditsText).text.toString())

        click(R.id.rowVoice)
        assertEquals(R.id.voiceSettingsFragment, activity.navController.currentDestination?.id)
        click(R.id.btnBack)
        click(R.id.rowPersonalization)
        assertTrue(shown() is PersonalizationFragment)
        click(R.id.btnBack)
        click(R.id.rowUpgrade)
        assertEquals(R.id.creditFrag1, activity.navController.currentDestination?.id)
        activity.navController.popBackStack()
        idle()
        click(R.id.rowTopUp)
        assertNotNull(shown().parentFragmentManager.findFragmentByTag("CreditTopUpBottomSheet"))
    }

    @Test
    fun rowsOpenTheirLinks() {
        click(R.id.rowPrivacy)
        assertEquals("https://vendor.example/privacy_policy/en", nextStarted().dataString)
        click(R.id.rowManageSubscription)
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.norrania.gemmy", nextStarted().dataString)
        click(R.id.rowShare)
        val share = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(context.getString(R.string.share_app_message), share.getStringExtra(Intent.EXTRA_TEXT))
        click(R.id.rowRate)
        assertEquals("https://play.google.com/store/apps/details?id=com.norrania.gemmy", nextStarted().dataString)
        click(R.id.rowAppSpark)
        assertEquals("https://play.google.com/store/apps/details?id=com.norrania.spark", nextStarted().dataString)
    }

    @Test
    fun creditsInfoRestoreAndShortcutsSwitch() {
        click(R.id.rowCreditsInfo)
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)

        click(R.id.rowRestore)
        assertEquals(context.getString(R.string.more_restore_none), ShadowToast.getTextOfLatestToast())

        val wasShown = RemoteConfigLoader.displayShortcutsBar
        click(R.id.switchShortcuts)
        assertEquals(!wasShown, activity.findViewById<Switch>(R.id.switchShortcuts).isChecked)
        assertEquals(!wasShown, context.getSharedPreferences("subs", 0).getBoolean("DisplayShortcutsBar", wasShown))
        assertEquals(!wasShown, RemoteConfigLoader.displayShortcutsBar)
    }
}
