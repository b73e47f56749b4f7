/*
 * Builds the settings screen. Every tappable row is bound to a MoreClickListener with a fixed
 * action code, while the account block, the credit count and the Drive backup controls are filled
 * and handled here. Google sign-in runs through signInLauncher, and once Firebase sign-in
 * completes, showAccount redraws the name, email, login text and backup section. The lateinit
 * views and preferences are set in onViewCreated, which must run before showAccount,
 * refreshCredits or any listener uses them. Backup settings live in "backup_prefs" and credit
 * counts in "usage_cache".
 */
package com.norrania.gemmy.ui.more

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import android.widget.Switch
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkManager
import com.google.android.exoplayer2.analytics.CallbackAdapter
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.norrania.gemmy.adapter.ActionClickListener
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.SettingsHost
import com.norrania.gemmy.services.BackupWorkScheduler
import com.norrania.gemmy.services.DriveBackupService
import com.norrania.gemmy.ui.credits.CreditTopUpBottomSheet
import kotlinx.coroutines.launch

/**
 * The More tab: account, credits, plans, settings, backup, links and other apps. Each row is a
 * MoreClickListener with its own action code.
 */
class MoreFragment : Fragment() {

    /**
     * Taken from the host activity, which must implement SettingsHost or the cast in onViewCreated
     * throws.
     */
    lateinit var preferences: SharedPreferences
    lateinit var switchShortcuts: Switch
    lateinit var nameText: TextView
    lateinit var emailText: TextView
    lateinit var loginText: TextView
    /**
     * Rewritten on every showAccount call; null when Firebase has no current user.
     */
    var firebaseUser: FirebaseUser? = null

    /** Google sign-in; a returned account signs in to Firebase and the account row shows it. */
    private val signInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // The email is stored in "subs" as soon as Google returns the account, before the Firebase
        // sign-in finishes.
        GoogleSignIn.getSignedInAccountFromIntent(result.data).addOnSuccessListener { account ->
            requireContext().getSharedPreferences("subs", 0).edit().putString("user_email", account.email).apply()
            // Completion, whether success or failure, redraws the account row, but only while the
            // fragment is still attached.
            FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null))
                .addOnCompleteListener { if (isAdded) showAccount(requireView()) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        preferences = (requireActivity() as SettingsHost).subsPreferences
        nameText = view.findViewById(R.id.nameText)
        emailText = view.findViewById(R.id.emailText)
        loginText = view.findViewById(R.id.loginText)
        switchShortcuts = view.findViewById(R.id.switchShortcuts)
        switchShortcuts.isChecked = RemoteConfigLoader.displayShortcutsBar

        // These codes 0 to 27 are the only link between a row and what MoreClickListener does. A
        // new row needs an unused code, and the shortcuts switch also goes through this listener
        // with code 21.
        listOf(
            R.id.rowTheme to 0, R.id.rowVoice to 1, R.id.rowPersonalization to 2, R.id.rowAbout to 3,
            R.id.rowTerms to 4, R.id.rowPrivacy to 5, R.id.rowShare to 6, R.id.rowManageSubscription to 7,
            R.id.rowRestore to 8, R.id.rowWebsite to 9, R.id.rowCredits to 10, R.id.rowUpgrade to 11,
            R.id.rowFacebook to 12, R.id.rowInstagram to 13, R.id.rowTwitter to 14, R.id.rowYoutube to 15,
            R.id.rowAppClock to 16, R.id.rowAppMusic to 17, R.id.rowTopUp to 18, R.id.rowCreditsInfo to 19,
            R.id.rowUpgradeMax to 20, R.id.switchShortcuts to 21, R.id.rowAppStudi to 22, R.id.rowAppFuse to 23,
            R.id.rowAppSpark to 24, R.id.rowAppDeepsearch to 25, R.id.rowSupport to 26, R.id.rowRate to 27
        ).forEach { (id, action) -> view.findViewById<View>(id).setOnClickListener(MoreClickListener(this, action)) }

        val backupSwitch = view.findViewById<Switch>(R.id.switchBackup)
        // The stored state is applied before the listener is attached, so this first setChecked
        // neither schedules nor cancels backup work.
        backupSwitch.isChecked = DriveBackupService.isAutoBackupEnabled(requireContext())
        backupSwitch.setOnCheckedChangeListener { _, enabled -> setAutoBackup(enabled) }
        view.findViewById<View>(R.id.rowBackupNow).setOnClickListener { backupNow() }
        // The login text and the frequency row go to ActionClickListener with codes 14 and 15; the
        // frequency row also gets the text view it displays.
        loginText.setOnClickListener(ActionClickListener(this, view, 14))
        view.findViewById<View>(R.id.backupFrequencyRow).setOnClickListener(ActionClickListener(this, view.findViewById<TextView>(R.id.backupFrequencyText), 15))

        // Tied to the view's lifecycle owner, so the listener is removed when the view is
        // destroyed and registered again with the next view.
        parentFragmentManager.setFragmentResultListener(CreditTopUpBottomSheet.REQUEST_KEY, viewLifecycleOwner, CallbackAdapter(view, this, 0))
        showAccount(view)
        refreshCredits(view)
    }

    /**
     * Turns the scheduled Drive backup on or off. Turning it on without the Drive app-data scope
     * asks for it through the Google sign-in first.
     */
    private fun setAutoBackup(enabled: Boolean) {
        val context = requireContext()
        // The flag is saved first in both directions, so the switch state survives even when the
        // later steps do nothing.
        context.getSharedPreferences("backup_prefs", Context.MODE_PRIVATE).edit().putBoolean("auto_backup_enabled", enabled).apply()
        if (!enabled) {
            // Cancelling by the scheduler's unique work name removes the work it enqueued under
            // that name.
            WorkManager.getInstance(context).cancelUniqueWork(BackupWorkScheduler.WORK_NAME)
            return
        }
        // When the scope is missing the sign-in screen is launched, and scheduling still follows
        // in the same call.
        if (!DriveBackupService.hasDriveAppDataScope(context)) signInLauncher.launch(signInIntent())
        BackupWorkScheduler.schedule(context)
    }

    /** Backs the chats up to Drive now and tells how it went. */
    private fun backupNow() {
        // The application context keeps both toasts working after the fragment goes away.
        val context = requireContext().applicationContext
        Toast.makeText(context, R.string.more_backup_running, Toast.LENGTH_SHORT).show()
        // The fragment's lifecycleScope cancels this backup coroutine when the fragment is
        // destroyed.
        lifecycleScope.launch {
            val result = DriveBackupService.performBackup(context)
            Toast.makeText(context, if (result.isSuccess) R.string.more_backup_done else R.string.more_backup_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun signInIntent(): Intent {
        // The ID token feeds the Firebase credential in signInLauncher; email and Drive app-data
        // access are requested as well.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail().requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata")).build()
        return GoogleSignIn.getClient(requireContext(), gso).signInIntent
    }

    /** The image credits left today plus the bought ones. */
    fun refreshCredits(view: View) {
        val usage = requireContext().getSharedPreferences("usage_cache", Context.MODE_PRIVATE)
        // Missing keys count as 0, so 3 daily and 10 bought credits show 13.
        val credits = usage.getInt("dailyImageCredits", 0) + usage.getInt("topUpImageCredits", 0)
        view.findViewById<TextView>(R.id.creditsText).text = getString(R.string.more_credits_count, credits)
    }

    /** Shows the signed-in Google account, or starts the Google sign-in when there is none. */
    fun refreshLoginState() {
        val user = FirebaseAuth.getInstance().currentUser
        // Anonymous Firebase users count as signed out and are sent to the sign-in flow.
        if (user != null && !user.isAnonymous) {
            showAccount(requireView())
        } else {
            signInLauncher.launch(signInIntent())
        }
    }

    private fun showAccount(view: View) {
        firebaseUser = FirebaseAuth.getInstance().currentUser
        val user = firebaseUser
        // Uses the same signed-in rule as refreshLoginState: a current user who is not anonymous.
        val signedIn = user != null && !user.isAnonymous
        nameText.text = if (signedIn) user?.displayName else getString(R.string.login_with_google)
        emailText.text = user?.email
        emailText.visibility = if (signedIn) View.VISIBLE else View.GONE
        loginText.text = getString(if (signedIn) R.string.log_out else R.string.log_in)
        // The backup controls appear only for signed-in users.
        view.findViewById<LinearLayout>(R.id.backup_section).visibility = if (signedIn) View.VISIBLE else View.GONE
        // The frequency is stored in days and defaults to 1; 7 or more reads weekly, so 1 or 3
        // reads daily and 7 or 14 reads weekly.
        view.findViewById<TextView>(R.id.backupFrequencyText).text = getString(
            if (requireContext().getSharedPreferences("backup_prefs", Context.MODE_PRIVATE).getInt("backup_frequency", 1) >= 7) R.string.backup_weekly else R.string.backup_daily
        )
    }

    /** Opens another app of the maker, or its store page when it is not installed. */
    fun openAppByPackage(packageName: String) {
        val launch = requireContext().packageManager.getLaunchIntentForPackage(packageName)
        // With no launch intent the package is not launchable, so the store details page for that
        // package opens instead.
        startActivity(launch ?: Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }
}
