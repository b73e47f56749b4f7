/*
 * Tests the More tab of MainActivity row by row: where each row navigates, which intents it
 * starts, its dialogs and toasts, the shortcuts switch, Drive backup, sign-in and sign-out, the
 * theme choice and the backup frequency. returningUser clears RemoteConfigLoader's cached configs
 * and, through reflection, its private paywallVariant field. It also stores isFirstLaunch as false
 * and starts the shared stub server. Each test then calls openMore, which builds a new activity
 * and taps the bottom-nav More item. Assertions read the "subs", "backup_prefs" and "usage_cache"
 * preferences directly to check what the screen stored. anonymousAgain signs in anonymously after
 * every test.
 */
package com.norrania.gemmy.ui.more

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.services.DriveBackupService
import com.norrania.gemmy.ui.credits.CreditTopUpBottomSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The More tab from the start: each row and what it leads to. */
@RunWith(RobolectricTestRunner::class)
class MoreScreenTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun returningUser() {
        com.norrania.gemmy.RemoteConfigLoader.cachedConfigs = null
        // paywallVariant is private, so it is nulled by reflection. A variant left by an earlier
        // test in the same process is then not reused.
        com.norrania.gemmy.RemoteConfigLoader::class.java.getDeclaredField("paywallVariant").apply { isAccessible = true }.set(null, null)
        context.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        StubServer.shared()
    }

    @After
    fun anonymousAgain() {
        FirebaseAuth.getInstance().signInAnonymously()
    }

    /**
     * Every test must call this first, since activity is lateinit. The idle after setup lets
     * startup work finish before the More item is tapped.
     */
    private fun openMore() {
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

    /**
     * Each call consumes the next recorded started intent, so clicks and reads must come in the
     * same order.
     */
    private fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun rowsOpenTheirScreens() {
        openMore()
        assertEquals(R.id.navigation_more, activity.navController.currentDestination?.id)
        assertTrue(shown() is MoreFragment)
        // A new install shows a count of 0 credits.
        assertEquals(context.getString(R.string.more_credits_count, 0), activity.findViewById<TextView>(R.id.creditsText).text.toString())

        click(R.id.rowVoice)
        assertEquals(R.id.voiceSettingsFragment, activity.navController.currentDestination?.id)
        click(R.id.btnBack)
        click(R.id.rowPersonalization)
        assertTrue(shown() is PersonalizationFragment)
        click(R.id.btnBack)
        click(R.id.rowUpgrade)
        // With paywallVariant reset, any of the four paywall destinations is accepted.
        assertTrue(activity.navController.currentDestination?.id in setOf(R.id.creditFrag1, R.id.creditFrag2, R.id.creditFrag3, R.id.creditFrag5))
        activity.navController.popBackStack()
        idle()
        click(R.id.rowTopUp)
        assertNotNull(shown().parentFragmentManager.findFragmentByTag("CreditTopUpBottomSheet"))
        // A bought pack (the store stand-in sells none): its credits stored, the sheet's result refreshes the count
        context.getSharedPreferences("usage_cache", 0).edit().putInt("topUpImageCredits", 10).commit()
        // The count refreshes when a result arrives under REQUEST_KEY, and it then reads
        // topUpImageCredits. The 10 is therefore stored before the result is posted, and 10 is
        // what the row then shows.
        shown().parentFragmentManager.setFragmentResult(CreditTopUpBottomSheet.REQUEST_KEY, Bundle().apply { putInt("credits_added", 10) })
        assertEquals(context.getString(R.string.more_credits_count, 10), activity.findViewById<TextView>(R.id.creditsText).text.toString())
    }

    @Test
    fun rowsOpenTheirLinks() {
        openMore()
        click(R.id.rowPrivacy)
        assertEquals("https://vendor.example/privacy_policy/en", nextStarted().dataString)
        click(R.id.rowManageSubscription)
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.norrania.gemmy", nextStarted().dataString)
        click(R.id.rowShare)
        // Share goes through a chooser, so the actual share intent is the one wrapped in
        // EXTRA_INTENT.
        val share = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(context.getString(R.string.share_app_message), share.getStringExtra(Intent.EXTRA_TEXT))
        click(R.id.rowRate)
        assertEquals("https://play.google.com/store/apps/details?id=com.norrania.gemmy", nextStarted().dataString)
        click(R.id.rowAppSpark)
        assertEquals("https://play.google.com/store/apps/details?id=com.norrania.spark", nextStarted().dataString)
    }

    @Test
    fun creditsInfoRestoreAndShortcutsSwitch() {
        openMore()
        click(R.id.rowCreditsInfo)
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(dialog.isShowing)
        // The positive button must close the credits dialog.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)

        click(R.id.rowRestore)
        // Restoring with no purchases shows the more_restore_none toast.
        assertEquals(context.getString(R.string.more_restore_none), ShadowToast.getTextOfLatestToast())

        // Each click flips the switch, stores DisplayShortcutsBar in "subs" and updates
        // RemoteConfigLoader in memory. getBoolean defaults to wasShown, so a missing key fails
        // the check. The second click puts the switch back for later tests.
        val wasShown = RemoteConfigLoader.displayShortcutsBar
        click(R.id.switchShortcuts)
        assertEquals(!wasShown, activity.findViewById<Switch>(R.id.switchShortcuts).isChecked)
        assertEquals(!wasShown, context.getSharedPreferences("subs", 0).getBoolean("DisplayShortcutsBar", wasShown))
        assertEquals(!wasShown, RemoteConfigLoader.displayShortcutsBar)
        click(R.id.switchShortcuts)
    }

    @Test
    fun signedInUserTurnsOnBackupAndBacksUpNow() {
        // Builds a sign-in client with the Drive appdata scope and reads an account before More
        // opens. This sets the test apart from the next one, where the switch has to ask for the
        // scope.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"))
        GoogleSignIn.getClient(context, options.build()).signInIntent
        GoogleSignIn.getSignedInAccountFromIntent(Intent())
        // A Google credential sign-in makes the backup section visible and the login row read log
        // out.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null))
        openMore()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.backup_section).visibility)
        assertEquals(context.getString(R.string.log_out), activity.findViewById<TextView>(R.id.loginText).text.toString())

        val prefs = context.getSharedPreferences("backup_prefs", 0)
        click(R.id.switchBackup)
        // Turning the switch on stores auto_backup_enabled as true.
        assertTrue(prefs.getBoolean("auto_backup_enabled", false))
        // Turning it on runs the scheduled backup once at once
        waitFor { prefs.getLong("last_backup_timestamp", 0L) > 0L }
        click(R.id.switchBackup)
        assertFalse(prefs.getBoolean("auto_backup_enabled", true))

        // The backup started by the switch leaves a timestamp that the manual backup must exceed.
        val scheduledAt = prefs.getLong("last_backup_timestamp", 0L)
        click(R.id.rowBackupNow)
        // Backup now finishes asynchronously, so the test polls until the done toast shows.
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.more_backup_done) }
        assertTrue(prefs.getLong("last_backup_timestamp", 0L) > scheduledAt)
    }

    @Test
    fun backupWithoutTheDriveScopeAsksForItThroughSignIn() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null))
        openMore()
        click(R.id.switchBackup)
        // Without the scope, the switch starts a sign-in for result. A RESULT_OK reply must leave
        // both the scope granted and auto backup on. The final click turns backup off again.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent())
        idle()
        assertTrue(DriveBackupService.hasDriveAppDataScope(context))
        assertTrue(DriveBackupService.isAutoBackupEnabled(context))
        click(R.id.switchBackup)
    }

    @Test
    fun loginRowSignsOutAndSignsInAgain() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null))
        openMore()
        // Signing out hides the backup section and clears currentUser. A second click then starts
        // sign-in for result.
        click(R.id.loginText)
        assertEquals(context.getString(R.string.log_in), activity.findViewById<TextView>(R.id.loginText).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.backup_section).visibility)
        assertTrue(FirebaseAuth.getInstance().currentUser == null)

        click(R.id.loginText)
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent())
        idle()
        assertEquals(context.getString(R.string.log_out), activity.findViewById<TextView>(R.id.loginText).text.toString())
        assertEquals("user@localhost", context.getSharedPreferences("subs", 0).getString("user_email", null))
    }

    @Test
    fun themeRowEnforcesTheOtherThemeFromTheNextStart() {
        openMore()
        // Without a launch intent the row only saves the choice (a relaunch would end the process)
        shadowOf(context.packageManager).removeActivity(android.content.ComponentName(context, MainActivity::class.java))
        val wasDark = RemoteConfigLoader.isDarkMode()
        click(R.id.rowTheme)
        val prefs = context.getSharedPreferences("subs", 0)
        // The row stores the opposite theme as enforced and the current one as not enforced. Each
        // getBoolean default is the value that would fail the check.
        assertEquals(!wasDark, prefs.getBoolean("isDarkModeEnforced", wasDark))
        assertEquals(wasDark, prefs.getBoolean("isLightModeEnforced", !wasDark))
        // The choice takes effect in the next activity built, not the current one.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(!wasDark, RemoteConfigLoader.isDarkMode())
        // Restores the process-wide night mode so later tests start from the system setting.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun backupFrequencySwitchesBetweenDailyAndWeekly() {
        openMore()
        click(R.id.backupFrequencyRow)
        // The default of 1 stands for daily. One tap moves it to 7, and the label reads weekly.
        assertEquals(7, context.getSharedPreferences("backup_prefs", 0).getInt("backup_frequency", 1))
        assertEquals(context.getString(R.string.backup_weekly), activity.findViewById<TextView>(R.id.backupFrequencyText).text.toString())
    }

    /**
     * Polls every 50 ms, idling the main looper, for up to 20 s. It then asserts once more so a
     * timeout fails with the condition still false.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idle()
        }
        assertTrue(condition())
    }
}
