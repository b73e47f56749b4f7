/*
 * Gathers many single-method callbacks from player analytics, track selection, billing, ad SDKs,
 * file utilities and app fragments into one class that holds two untyped values and an integer
 * tag. Each override casts first and second to the types its callback expects and forwards to
 * them, so a wrong pairing of values and interface fails with a ClassCastException only when the
 * callback fires. The tag is read only by invoke, create, the one-argument accept and get; every
 * other override ignores it. The largest path, the purchases response, records subscription state
 * in the "subs" preferences, logs conversion and recurring-purchase analytics, syncs to the web
 * and then ends the worker's billing connection.
 */
package com.google.android.exoplayer2.analytics

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.camera.core.impl.Config
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentResultListener
import callbacks.FileReadyListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.BillingResult
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.TrackInfo.Factory
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoSize
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.SubscriptionCheckWorker
import com.norrania.gemmy.services.SubscriptionService
import com.norrania.gemmy.ui.home.HomeFragment
import com.norrania.gemmy.ui.more.MoreFragment
import com.renlarix.sdk.AdController
import com.renlarix.sdk.fullscreen.BaseContentController
import com.verve.atom.sdk.Atom
import com.verve.atom.sdk.database.History
import com.verve.atom.sdk.models.config.ConfigCohort
import com.verve.atom.sdk.models.config.Configuration
import com.verve.atom.sdk.network.AtomFileUploader
import com.verve.atom.sdk.network.AtomUploadError
import com.verve.atom.sdk.rules.matchers.AppsBasedClassificationIdentity
import com.verve.atom.sdk.utils.fi.AtomConsumer
import com.verve.atom.sdk.zip.ArchiveDBHandler
import events.Event
import events.EventListener
import files.FileHolder
import files.FileSource
import java.io.File
import java.nio.file.Path
import java.time.Instant
import java.time.chrono.ChronoZonedDateTime
import java.util.Locale
import java.util.function.Supplier
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.InterstitialActionBehaviour
import net.pubnative.lite.sdk.api.SDKConfigAPiClient
import net.pubnative.lite.sdk.vpaid.InvalidCTAUrlListener
import net.pubnative.lite.sdk.vpaid.vast.ViewControllerVast
import org.apache.commons.io.FileUtils
import org.apache.commons.io.filefilter.AgeFileFilter
import org.apache.commons.io.filefilter.EmptyFileFilter
import org.apache.commons.io.filefilter.HiddenFileFilter
import org.apache.commons.io.filefilter.SizeFileFilter
import org.apache.commons.io.function.IOBiConsumer
import org.apache.commons.io.function.IOBooleanSupplier
import org.apache.commons.io.function.IOFunction
import org.apache.commons.io.function.IOQuadFunction
import org.apache.commons.io.function.IOSupplier
import org.apache.commons.io.function.IOTriConsumer
import org.apache.commons.io.function.IOTriFunction
import subscriptions.SubscriptionProducts

/**
 * Shared callback implementation; [tag] selects which call is made with [first] and [second].
 */
class CallbackAdapter(
    val first: Any?,
    val second: Any?,
    val tag: Int
):
    ListenerSet.Event<AnalyticsListener>,
    Factory<DefaultTrackSelector.TrackInfo>,
    PurchasesResponseListener,
    AppLovinSdk.SdkInitializationListener,
    FragmentResultListener,
    AdController.FullscreenAdBridge,
    AtomConsumer<Any?>,
    AtomFileUploader.UploadCallback,
    Config.OptionMatcher,
    FileReadyListener,
    EventListener,
    SDKConfigAPiClient.AtomConfigListener,
    InvalidCTAUrlListener,
    IOBooleanSupplier,
    IOSupplier<Any?>,
    IOBiConsumer<Any?, Any?>,
    IOQuadFunction<Any?, Any?, Any?, Any?, Any?>,
    IOTriConsumer<Any?, Any?, Any?>,
    IOTriFunction<Any?, Any?, Any?, Any?> {

    /**
     * Tags 0, 1 and 2 pick tracks, device info and metadata; any other tag, not only 3, falls
     * through to the video-size callback, and in every branch first must be an EventTime.
     */
    override fun invoke(listener: AnalyticsListener) {
        when (tag) {
            0 -> listener.onTracksChanged(first as AnalyticsListener.EventTime, second as Tracks)
            1 -> listener.onDeviceInfoChanged(first as AnalyticsListener.EventTime, second as DeviceInfo)
            2 -> listener.onMetadata(first as AnalyticsListener.EventTime, second as Metadata)
            else -> listener.onVideoSizeChanged(first as AnalyticsListener.EventTime, second as VideoSize)
        }
    }

    /**
     * Tag 4 forwards to b with an IntArray in second; every other tag forwards to e with a String
     * in second, and both pass the parameters from first and the length, group and tracks
     * unchanged.
     */
    override fun create(
        length: Int,
        group: TrackGroup,
        tracks: IntArray
    ): List<DefaultTrackSelector.TrackInfo> {
        return when (tag) {
            4 -> DefaultTrackSelector.b(first as DefaultTrackSelector.Parameters, second as IntArray, length, group, tracks)
            else -> DefaultTrackSelector.e(first as DefaultTrackSelector.Parameters, second as String, length, group, tracks)
        }
    }

    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        val fragment = first as HomeFragment
        val context = second as Context
        
        // The SDK callback can arrive after the fragment has been removed; only while it is still
        // added is the flag set, audio muted and loadAds called, otherwise the event is logged and
        // dropped.
        if (fragment.isAdded) {
            // Set before loadAds runs, so the flag is already true by the time ad loading starts.
            RemoteConfigLoader.appLovinInitialized = true

            AppLovinSdk.getInstance(context).settings.setMuted(true)
            Log.d("Ads", "Applovin MAX Initialized Successfully")

            fragment.loadAds()
        } else {
            Log.w("Ads", "Fragment detached before AppLovin SDK init callback could proceed.")
        }
    }

    /**
     * requestKey is not checked, so any result delivered to this listener refreshes the credits
     * view; a missing credits_added reads as 0 and only affects the log line.
     */
    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        val view = first as View
        val fragment = second as MoreFragment
        
        val creditsAdded = bundle.getInt("credits_added", 0)
        Log.d("MoreFragment", "Credit top-up result received: $creditsAdded credits added")
        fragment.refreshCredits(view)
    }

    /**
     * Source and file are both stored before onFileSet runs, so the hook sees a complete holder; a
     * null hook is skipped by the safe call.
     */
    override fun onFileReady(file: File) {
        val usageBuilder = first as FileHolder
        val responseInfo = second as FileSource
        
        usageBuilder.source = responseInfo
        usageBuilder.file = file
        
        usageBuilder.onFileSet?.run()
    }

    /**
     * Composes first with second and applies: second receives whatever first returns for the four
     * arguments, and an IOException from either reaches the caller.
     */
    override fun apply(t: Any?, u: Any?, v: Any?, w: Any?): Any? =
        (first as IOQuadFunction<Any?, Any?, Any?, Any?, Any?>).andThen(second as IOFunction<Any?, Any?>).apply(t, u, v, w)

    /**
     * True when the file in first was last modified after the time in second, per commons-io
     * isFileNewer.
     */
    override fun getAsBoolean(): Boolean =
        FileUtils.isFileNewer(first as File, second as ChronoZonedDateTime<*>)

    /**
     * Forwards the ad-closed event together with the controller and listener held in first and
     * second.
     */
    override fun onAdClosed() =
        BaseContentController.a(first as BaseContentController, second as BaseContentController.ContentListener)

    override fun onComplete(error: AtomUploadError?) =
        ArchiveDBHandler.c(first as ArchiveDBHandler, second as AtomConsumer<Boolean>, error)

    /**
     * Tag 10 passes the value as a nullable History with a configuration and context; tag 11 and
     * every other tag cast the value to a nullable Boolean, with first and second in swapped
     * roles, so a non-Boolean value throws there.
     */
    override fun accept(value: Any?) {
        when (tag) {
            10 -> Atom.s(first as Configuration, second as Context, value as History?)
            11 -> ConfigCohort.b(first as ConfigCohort, second as AtomConsumer<Boolean>, value as Boolean?)
            else -> ConfigCohort.a(first as AtomConsumer<Boolean>, second as AppsBasedClassificationIdentity, value as Boolean?)
        }
    }

    /**
     * Tags 20 to 23 run a file filter on the Path in second with null attributes and return its
     * answer; tag 25 feeds the IOSupplier result from second into the function in first, and every
     * other tag, 24 included, does the same with a java.util.function Supplier.
     */
    override fun get(): Any? = when (tag) {
        20 -> (first as AgeFileFilter).accept(second as Path, null)
        21 -> (first as EmptyFileFilter).accept(second as Path, null)
        22 -> (first as HiddenFileFilter).accept(second as Path, null)
        23 -> (first as SizeFileFilter).accept(second as Path, null)
        25 -> (first as IOFunction<Any?, Any?>).compose(second as IOSupplier<Any?>).get()
        else -> (first as IOFunction<Any?, Any?>).compose(second as Supplier<Any?>).get()
    }

    override fun onAtomValueFetched(atomValueFetched: Boolean?) =
        HyBid.a(first as Application, second as HyBid.InitialisationListener, atomValueFetched)

    override fun invalidCTAUrl() =
        ViewControllerVast.f(first as ViewControllerVast, second as InterstitialActionBehaviour)

    /**
     * Same composition as the four-argument apply, for three arguments: first's result becomes
     * second's input.
     */
    override fun apply(t: Any?, u: Any?, v: Any?): Any? =
        (first as IOTriFunction<Any?, Any?, Any?, Any?>).andThen(second as IOFunction<Any?, Any?>).apply(t, u, v)

    // IOQuadFunction and IOTriFunction each give a default andThen(IOFunction) with its own return
    // type; one override must answer both, and no composed adapter is ever asked of this class.
    override fun <X> andThen(after: IOFunction<in Any?, out X>): Nothing = throw UnsupportedOperationException()

    /**
     * Runs first, then second, with the same three arguments; if first throws, second is not
     * called.
     */
    override fun accept(t: Any?, u: Any?, v: Any?) =
        (first as IOTriConsumer<Any?, Any?, Any?>).andThen(second as IOTriConsumer<Any?, Any?, Any?>).accept(t, u, v)

    /**
     * Runs first, then second, with the same two arguments; an exception from first stops second.
     */
    override fun accept(
        t: Any?,
        u: Any?,
    ) = (first as IOBiConsumer<Any?, Any?>).andThen(second as IOBiConsumer<Any?, Any?>).accept(t, u)

    /**
     * Delivered to first, then second; an exception from first keeps the event from reaching
     * second.
     */
    override fun onEvent(event: Event) {
        (first as EventListener).onEvent(event)
        (second as EventListener).onEvent(event)
    }

    /**
     * Only an OK response updates preferences, logs analytics or syncs; any other code is just
     * logged with its debug message. In every case the worker's billing connection is ended at the
     * end, so this callback owns closing it.
     */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, list: MutableList<Purchase>) {
        val worker = first as SubscriptionCheckWorker
        val context = second as Context
        
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val prefs = context.getSharedPreferences("subs", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            // These defaults describe no subscription and stay so unless a matching purchase is
            // found.
            var isBought = false
            var activeProduct: String? = null
            var startDate: String? = null
            var endDate: String? = null
            var isMaxProduct = false
            var activePlanType: String? = null

            // The loop stops at the first PURCHASED entry whose first product is a known
            // subscription id, so with several active subscriptions only the earliest in the list
            // is recorded; pending and other states are skipped.
            for (purchase in list) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // Only the first product of a purchase is checked
                    val productId = purchase.products.firstOrNull()
                    if (productId != null && productId in SubscriptionProducts.allProductIds) {
                        isBought = true
                        activeProduct = productId
                        // isMax is saved as true only together with isBought.
                        isMaxProduct = productId in SubscriptionProducts.maxProductIds
                        Log.d("Remote", "Subscription found in Worker Class: $productId")

                        activePlanType = SubscriptionProducts.planTypeOf(activeProduct)

                        val purchaseTime = purchase.purchaseTime
                        // In milliseconds, weekly is 604,800,000, monthly 2,592,000,000 and the
                        // yearly kinds 31,536,000,000; the Int products before the Long factor
                        // stay below Int.MAX_VALUE. An unknown plan type yields 0, which leaves
                        // start and end null.
                        val durationMillis = when (activePlanType) {
                            "weekly" -> 7 * 24 * 60 * 60 * 1000L
                            "monthly" -> 30 * 24 * 60 * 60 * 1000L
                            "yearly", "yearly_special", "max_yearly" -> 365 * 24 * 60 * 60 * 1000L
                            else -> 0L
                        }

                        if (durationMillis > 0) {
                            // Instant.toString gives ISO-8601 UTC text; for a weekly plan the end
                            // is purchaseTime plus 604,800,000 ms.
                            startDate = Instant.ofEpochMilli(purchaseTime).toString()
                            endDate = Instant.ofEpochMilli(purchaseTime + durationMillis).toString()
                        }

                        break
                    }
                }
            }

            // Both flags go through one editor; apply updates the in-memory preferences at once,
            // so the later read of "isBought" already sees the new value.
            editor.putBoolean("isBought", isBought)
            editor.putBoolean("isMax", isBought && isMaxProduct).apply()
            Log.d("Remote", "isBought set to $isBought, isMax set to ${isBought && isMaxProduct}")

            // With no store subscription, a saved email triggers a web subscription check whose
            // callback syncs with plan, start and end left null and status "active".
            if (!isBought) {
                val email = prefs.getString("user_email", null)
                if (!email.isNullOrEmpty()) {
                    SubscriptionService.checkWebSubscription(context, email) {
                        worker.syncSubscription(context, email, null, "active", null, null)
                    }
                }
            }

            if (isBought) {
                val sharedPref = context.getSharedPreferences("subs", Context.MODE_PRIVATE)
                val sharedEditor = sharedPref.edit()
                val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
                val now = System.currentTimeMillis()

                // Read back from the value just applied, so inside this branch it is true.
                val isSubscribed = sharedPref.getBoolean("isBought", false)
                val trialStarted = sharedPref.getBoolean("trial_started", false)
                val trialConvertedLogged = sharedPref.getBoolean("trial_converted_logged", false)
                // Plan type and paywall id come from stored preferences, not from the purchase
                // just matched; an unset variant reads as -1.
                val planType = sharedPref.getString("active_plan_type", null)
                val paywallId = sharedPref.getString("last_paywall_id", null)

                val variantA = sharedPref.getInt("variant_a", -1)
                val variantB = sharedPref.getInt("variant_b", -1)
                val variantC = sharedPref.getInt("variant_c", -1)
                val variantD = sharedPref.getInt("variant_d", -1)
                val variantE = sharedPref.getInt("variant_e", -1)

                // -1 when never stored; it is sent as is.
                val daysSinceOpen = sharedPref.getLong("days_since_open", -1)

                // Analytics run only when plan type, paywall id and all five variants are stored;
                // any gap skips straight to the web sync.
                if (!planType.isNullOrEmpty() &&
                    !paywallId.isNullOrEmpty() &&
                    variantA >= 0 &&
                    variantB >= 0 &&
                    variantC >= 0 &&
                    variantD >= 0 &&
                    variantE >= 0
                ) {
                    if (isSubscribed) {
                        val startKey = "initial_purchase_stamp_$planType"
                        val initialPurchaseStamp = sharedPref.getLong(startKey, 0L)

                        // A zero stamp means no initial purchase time was stored for this plan
                        // type, which skips both events.
                        if (initialPurchaseStamp != 0L) {
                            val locale = Locale.getDefault()
                            val deviceLanguage = locale.language
                            val deviceCountry = locale.country

                            // One bundle feeds both events; price_score is added only before the
                            // recurring one.
                            val params = bundleOf(
                                "device_language" to deviceLanguage,
                                "device_country" to deviceCountry,
                                "paywall_id" to paywallId,
                                "plan_type" to planType,
                                "variant_a" to variantA,
                                "variant_b" to variantB,
                                "variant_c" to variantC,
                                "variant_d" to variantD,
                                "variant_e" to variantE,
                                "days_since_open" to daysSinceOpen

                            )

                            firebaseAnalytics.setUserProperty("device_language", deviceLanguage)
                            firebaseAnalytics.setUserProperty("device_country", deviceCountry)

                            val msInDay = 24L * 60 * 60 * 1000
                            // 73 hours, that is 262,800,000 ms.
                            val trialThreshold = 73L * 60 * 60 * 1000

                            // Trial conversion is logged at most once: only weekly plans at least
                            // 73 hours past the initial stamp qualify, and the
                            // trial_converted_logged flag then blocks repeats.
                            if (trialStarted && !trialConvertedLogged) {
                                val timeSinceInitial = now - initialPurchaseStamp

                                if (planType == "weekly" && timeSinceInitial >= trialThreshold) {
                                    firebaseAnalytics.logEvent("trial_converted", params)
                                    Log.d("REMOTE", "Logged trial conversion")
                                    sharedEditor.putBoolean("trial_converted_logged", true)
                                }
                            }

                            val rcrKey = "last_logged_rcr_$planType"
                            val lastRcrTime = sharedPref.getLong(rcrKey, 0L)

                            // Weekly fires after 5 days, monthly after 25, yearly and
                            // yearly_special after 350; max_yearly and other types get
                            // Long.MAX_VALUE, which elapsed time cannot reach in practice, so they
                            // log no recurring event.
                            val recurringThreshold = when (planType) {
                                "weekly" -> 5L * msInDay
                                "monthly" -> 25L * msInDay
                                "yearly", "yearly_special" -> 350L * msInDay
                                else -> Long.MAX_VALUE
                            }

                            val timeSinceLast = now - lastRcrTime
                            val timeSinceInitial = now - initialPurchaseStamp

                            // The first recurring event comes once a period has passed since the
                            // initial purchase (no stamp yet), then once per period.
                            if (timeSinceLast >= recurringThreshold &&
                                timeSinceInitial >= recurringThreshold
                            ) {
                                val remoteConfigs = RemoteConfigLoader.loadConfigs(context)
                                // With variantA 2 and planType "monthly", the first config's
                                // priceScores["2"]["monthly"] is read; a missing entry, a non-map
                                // or a non-Int value gives 0.0.
                                val score = if (!remoteConfigs.isNullOrEmpty()) {
                                    val firstConfig = remoteConfigs.firstOrNull()
                                    val variantMap = firstConfig?.priceScores?.get(variantA.toString()) as? Map<*, *>
                                    (variantMap?.get(planType) as? Int)?.toDouble() ?: 0.0
                                } else {
                                    0.0
                                }

                                params.putDouble("price_score", score)
                                firebaseAnalytics.logEvent("recurring_purchase", params)
                                Log.d("REMOTE", "Logged recurring: score $score")
                                // Storing now restarts the period, so the next weekly event needs
                                // another 5 days.
                                sharedEditor.putLong(rcrKey, now)
                            }

                            // Saves the trial flag and recurring stamp together; both are only
                            // ever set inside this block.
                            sharedEditor.apply()
                        }
                    }
                }

                // Web sync needs a saved email and the dates from the matched purchase; an unknown
                // plan type has no dates and skips it.
                val email = prefs.getString("user_email", null)
                if (!email.isNullOrEmpty()) {
                    val start = startDate
                    val end = endDate
                    if (activePlanType != null && start != null && end != null) {
                        // activeProduct is set whenever isBought is, so planId here is the product
                        // id.
                        val planId = activeProduct ?: activePlanType
                        Log.d("SyncSubscription", "Syncing subscription to web: email=$email, planId=$planId, start=$start, end=$end")
                        worker.syncSubscription(context, email, planId, "active", start, end)
                        // last_web_sync is stamped only after syncSubscription returns without
                        // throwing.
                        prefs.edit().putLong("last_web_sync", System.currentTimeMillis()).apply()
                    } else {
                        Log.w("SyncSubscription", "Missing subscription timing info; skipping web sync.")
                    }
                } else {
                    Log.w("SyncSubscription", "No logged-in user; skipping web sync.")
                }
            }
        } else {
            Log.w("Remote", "Failed to query purchases: ${billingResult.debugMessage}")
        }

        worker.billingClient.endConnection()
    }

}
