/*
 * Hosts the bottom-navigation screens once onboarding is done. onCreate runs in a fixed order. A
 * first launch hands off to onboarding and stops. Otherwise it counts the launch, copies stored
 * flags into RemoteConfigLoader, applies any forced night mode, takes the cached configs, starts a
 * refresh, connects billing and schedules the daily subscription check, then builds the navigation
 * UI. The KEEP policy leaves an already scheduled check in place, so reopening the app does not
 * restart its one-day period. The discount dialog appears only when a stored flag asks for it
 * after onboarding, and it chooses its paywall from RemoteConfigLoader's per-run variant.
 */
package com.norrania.gemmy

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.NavController
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.dispatch.ActionDispatcher
import app.remote.TaggedDispatcher
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norrania.gemmy.ui.onBoarding.OnBoardingActivity
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity(), SettingsHost {

    override lateinit var subsPreferences: SharedPreferences
    lateinit var navController: NavController
    /**
     * Copied from GlobalApplication.remoteConfigs in onCreate; it is null when no stored configs
     * existed.
     */
    var remoteConfig: List<RemoteConfig>? = null
    var exitPaywallShown = false
    /** The store connection the More screen asks for owned purchases. */
    lateinit var billingClient: BillingClient
    /**
     * Held so dismissDiscountDialog can close the dialog from outside; it is null before the
     * dialog is shown and after dismissDiscountDialog.
     */
    private var discountDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the first-launch check, so the SettingsHost property is initialized even when
        // the activity finishes at once.
        subsPreferences = getSharedPreferences("subs", MODE_PRIVATE)

        // A first launch goes through onboarding; it ends on the paywall, whose close starts
        // this activity again with the flag cleared.
        val launchPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE)
        if (launchPrefs.getBoolean("isFirstLaunch", true)) {
            startActivity(Intent(this, OnBoardingActivity::class.java))
            finish()
            return
        }
        // Each start past onboarding increments the count and writes it back; for example, a
        // stored 4 becomes 5 in memory and on disk. A first launch returns before this and is
        // never counted here.
        RemoteConfigLoader.launchCount = launchPrefs.getInt("launchCount", 0) + 1
        launchPrefs.edit().putInt("launchCount", RemoteConfigLoader.launchCount).apply()
        // These RemoteConfigLoader flags live only in process memory, so they are reloaded from
        // preferences on every create, with the given defaults when a key is missing.
        RemoteConfigLoader.displayShortcutsBar = subsPreferences.getBoolean("DisplayShortcutsBar", true)
        RemoteConfigLoader.documentLauncherDisplayed = subsPreferences.getBoolean("documentLauncherDisplayed", false)
        RemoteConfigLoader.reviewAgreed = subsPreferences.getBoolean("ReviewAgreed", false)
        // Dark wins when both enforce flags are set; with neither flag set, the default night mode
        // is left unchanged.
        if (subsPreferences.getBoolean("isDarkModeEnforced", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else if (subsPreferences.getBoolean("isLightModeEnforced", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        remoteConfig = GlobalApplication.remoteConfigs
        // The fetch is asynchronous, so remoteConfig still holds the stored copy when onCreate
        // returns.
        FirebaseDataFetcher.fetchRemoteConfig(TaggedDispatcher(this, 10))
        billingClient = BillingClient.newBuilder(this)
            .setListener { _, _ -> }
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        // Both callbacks are empty, so nothing here records whether setup finished or whether the
        // service later dropped.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        // The owned subscriptions are checked in the background; the check keeps the purchase flags current.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("subscription_check", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(SubscriptionCheckWorker::class.java, 1, TimeUnit.DAYS).build())

        // The layout is set only after the early return, so a first launch never inflates it.
        setContentView(R.layout.activity_main)
        // The cast requires the container in activity_main to hold a NavHostFragment; any other
        // fragment there makes it throw.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        navController = navHostFragment.navController
        val navView = findViewById<BottomNavigationView>(R.id.nav_view)
        // Selecting a bar item navigates to the destination whose id matches that menu item's id.
        navView.setupWithNavController(navController)
        // The bar shows on its own destinations; screens of their own hide it.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            navView.visibility = if (navView.menu.findItem(destination.id) != null) View.VISIBLE else View.GONE
        }
        // Back leads home; on home it shows the exit paywall once, else the app closes.
        onBackPressedDispatcher.addCallback(this) { ActionDispatcher(this@MainActivity, 9).invoke(this) }

        // The flag is cleared before the dialog shows, so the offer appears on one start only,
        // even if the user dismisses it.
        if (subsPreferences.getBoolean("showDiscountAfterOnboarding", false)) {
            subsPreferences.edit().putBoolean("showDiscountAfterOnboarding", false).apply()
            // Marks the dialog as pending for other code until dismissDiscountDialog clears the
            // flag.
            RemoteConfigLoader.showDiscountDialog = true
            showDiscountDialog()
        }
    }

    /** The offer after onboarding: it opens the paywall of this run's variant. */
    private fun showDiscountDialog() {
        // Neither button clears RemoteConfigLoader.showDiscountDialog; only dismissDiscountDialog
        // does.
        discountDialog = AlertDialog.Builder(this)
            .setTitle(R.string.discount_title)
            .setMessage(R.string.discount_message)
            .setPositiveButton(R.string.discount_show) { _, _ ->
                val destination = when (RemoteConfigLoader.getPaywallVariant(this)) {
                    "p2" -> R.id.creditFrag2
                    "p3" -> R.id.creditFrag3
                    "p5" -> R.id.creditFrag5
                    else -> R.id.creditFrag1
                }
                // The when sends "p2", "p3" and "p5" to their own screens and every other value,
                // including "p1" and "p4", to creditFrag1. navigateTo logs instead of throwing
                // when the id cannot be reached.
                RemoteConfigLoader.navigateTo(navController, destination)
            }
            .setNegativeButton(R.string.discount_later, null)
            .show()
    }

    /**
     * When no dialog is held, this leaves the dialog alone but still clears the shared flag.
     */
    fun dismissDiscountDialog() {
        discountDialog?.dismiss()
        discountDialog = null
        RemoteConfigLoader.showDiscountDialog = false
    }

    companion object {
        @JvmField
        var placeholderInt = 0

        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            @Suppress("DEPRECATION")
            return manager.activeNetworkInfo?.isConnected == true
        }
    }
}
