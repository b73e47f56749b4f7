/*
 * Sets up app-event logging and acts as a set of small providers chosen by an integer kind.
 * activateApp must run after FacebookSdk.l is set. It makes sure one shared scheduled executor
 * exists (scheduleRefreshTask) and queues startup work on it, then starts activity tracking and
 * install-event handling behind feature checks. processAppEvent sends a single event to several
 * consumers, each gated by k.b and by CrashGuard. Instances answer the various interfaces in one
 * class, and zza picks a measurement getter by comparing _kind against the companion singletons.
 */
package app.events.internal

import adid.AdvertisingIdClient
import adid.AdvertisingIdProvider
import android.app.Application
import android.content.Context
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.util.Log
import app.analytics.bridge.ServiceFactory
import app.task.dispatch.TaskRunner
import callbacks.ReferrerCounter
import checks.Checks
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.g_2
import com.facebook.l_2
import com.facebook.appevents.AccessTokenAppIdPair
import com.facebook.appevents.AppEvent
import com.facebook.appevents.AppEventsLogger
import com.facebook.appevents.AppEventsLoggerImpl
import com.facebook.appevents.m_2
import com.facebook.appevents.p
import com.facebook.internal.FeatureManager
import com.facebook.internal.k
import com.facebook.internal.r
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.gms.common.internal.zax
import com.google.android.gms.internal.measurement.zzpc
import com.google.android.gms.internal.measurement.zzpl
import com.google.android.gms.internal.measurement.zzpr
import com.google.android.gms.internal.measurement.zzqa
import com.google.android.gms.internal.measurement.zzqd
import com.google.android.gms.internal.measurement.zzqm
import com.google.android.gms.internal.measurement.zzqp
import component.CoroutineScopeHolder
import config.ConfigValueSource
import crashshield.CrashGuard
import inject.ServiceProvider
import installreferrer.ReferrerClient
import lifecycle.ActivityTracker
import lifecycle.PurchaseLoggingSettings
import listeners.ReferrerStateListener
import media.ByteBufferDataSource
import media.MediaSourceProvider
import ondevice.OnDeviceProcessing
import paca.PacaProcessor
import policy.CookiePolicy
import processing.EventProcessor
import scheduling.ScheduleConfig
import scheduling.ScheduleConfigValue
import scheduling.ServiceContainer
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.json.JSONException

/**
 * _kind selects the behaviour of zza; every other override returns the same result whatever the
 * kind.
 */
class AppEventsBootstrap(@JvmField val _kind: Int) : ServiceProvider, g_2, zax, ConfigValueSource, CoroutineScopeHolder, MediaSourceProvider, EventProcessor {

    /**
     * Holds one singleton for each kind from 8 through 26. zza matches an instance's _kind against
     * these values, so changing a number here changes which getter that instance reaches.
     */
    companion object {
        @JvmField public val FLAG_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(8)
        @JvmField public val SHOULD_LOG_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(9)
        @JvmField public val CONFIG_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(10)
        @JvmField public val ENABLED_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(11)
        @JvmField public val COUNT_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(12)
        @JvmField public val LIST_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(13)
        @JvmField public val TIMEOUT_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(14)
        @JvmField public val INTERVAL_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(15)
        @JvmField public val THRESHOLD_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(16)
        @JvmField public val LIMIT_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(17)
        @JvmField public val NAME_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(18)
        @JvmField public val IDENTIFIER_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(19)
        @JvmField public val SIZE_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(20)
        @JvmField public val PRIORITY_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(21)
        @JvmField public val RETRY_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(22)
        @JvmField public val BATCH_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(23)
        @JvmField public val WINDOW_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(24)
        @JvmField public val DELAY_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(25)
        @JvmField public val OFFSET_PROVIDER: AppEventsBootstrap = AppEventsBootstrap(26)

        /**
         * Each a_2.c call takes a key, a string value and the current bundle/parameters pair, and
         * returns the pair that the next call builds on. Flags are written as "1" or "0". For
         * example, if isManualImplicitPurchase is false, the bundle has no fb_content_id and the
         * product ID is "sku1", the result also gains fb_content_id "sku1" and
         * android_dynamic_ads_content_id "client_manual".
         */
        @JvmStatic
        fun buildAutoLogParams(bundle: Bundle?, parameters: m_2?, isManualImplicitPurchase: Boolean): Pair<Bundle?, m_2?> {
            val shouldAutoLogImplicitIAP = PurchaseLoggingSettings.isImplicitPurchaseLoggingEnabled()
            var (modifiedBundle, modifiedParameters) = com.facebook.appevents.cloudbridge.a_2.c("is_implicit_purchase_logging_enabled", if (shouldAutoLogImplicitIAP) "1" else "0", bundle, parameters)
            val productID: String? = com.facebook.appevents.cloudbridge.a_2.k("fb_iap_product_id", bundle, parameters) as? String
            // The content-id test reads the caller's original bundle, not modifiedBundle. The
            // product ID may come from either the bundle or the parameters.
            if (!isManualImplicitPurchase && bundle?.getString("fb_content_id") == null && productID != null) {
                val autoLogContentID = productID
                val p = com.facebook.appevents.cloudbridge.a_2.c("fb_content_id", autoLogContentID, modifiedBundle, modifiedParameters)
                val autoLogParams = com.facebook.appevents.cloudbridge.a_2.c("android_dynamic_ads_content_id", "client_manual", p.component1(), p.component2())
                modifiedBundle = autoLogParams.component1()
                modifiedParameters = autoLogParams.component2()
            }
            val boolAutoLogAppEventsEnabled = com.facebook.c0_2.c()
            return com.facebook.appevents.cloudbridge.a_2.c("is_autolog_app_events_enabled", if (boolAutoLogAppEventsEnabled) "1" else "0", modifiedBundle, modifiedParameters)
        }

        /**
         * Throws FacebookException unless FacebookSdk.l is true. If the executor is still null
         * after scheduleRefreshTask, the method returns at once and skips every later step,
         * including activity tracking.
         */
        @JvmStatic
        fun activateApp(application: Application, applicationId: String?) {
            var applicationId: String? = applicationId
            if (!FacebookSdk.l.get()) {
                throw FacebookException("The Facebook sdk must be initialized before calling activateApp")
            } else {
                // The executor is created only when it is missing. TaskRunner(5) then runs on the
                // same executor that carries the daily TaskRunner(8).
                if (!com.facebook.appevents.a_2.c) {
                    if (AppEventsLoggerImpl.b() == null) {
                        scheduleRefreshTask()
                    }
                    val executor: Executor? = AppEventsLoggerImpl.b()
                    if (executor == null) {
                        okhttp3.a_2.C("Required value was null.")
                        return
                    }
                    executor.execute(TaskRunner(5))
                }
                // Each guarded block is skipped once its class or object is in
                // CrashGuard.crashingObjects. Any throwable from the block goes to
                // CrashGuard.handleThrowable with that same key, so one failing part does not stop
                // the later steps.
                if (!CrashGuard.crashingObjects.contains(p::class.java)) {
                    try {
                        if (!(p.c.get())) {
                            p.a.b()
                        }
                    } catch (th: Throwable) {
                        CrashGuard.handleThrowable(th, p::class.java)
                    }
                }
                // A null applicationId is replaced before any of the consumers below receive it,
                // so all of them see the same ID.
                if (applicationId == null) {
                    applicationId = FacebookSdk.b()
                }
                if (!CrashGuard.crashingObjects.contains(FacebookSdk::class.java)) {
                    try {
                        val applicationContext: Context? = application.applicationContext
                        if (applicationContext != null) {
                            // The l_2 task with mode 0 is queued unless m_2.b reports the
                            // "app_events_killswitch" setting as true for the SDK's own app ID.
                            // Note that this lookup uses FacebookSdk.b(), not the applicationId
                            // passed in.
                            if (!com.facebook.internal.m_2.b("app_events_killswitch", FacebookSdk.b(), false)) {
                                FacebookSdk.c().execute(l_2(applicationContext, applicationId, 0))
                            }
                            // The mode 1 task uses the SDK context from FacebookSdk.a() rather
                            // than the application context, and needs both k.b for the feature and
                            // OnDeviceProcessing.isEnabled().
                            if (k.b(FeatureManager.Feature.OnDeviceEventProcessing) && OnDeviceProcessing.isEnabled() && !CrashGuard.crashingObjects.contains(OnDeviceProcessing::class.java)) {
                                try {
                                    val context = FacebookSdk.a()
                                    FacebookSdk.c().execute(l_2(context, applicationId, 1))
                                } catch (th2: Throwable) {
                                    CrashGuard.handleThrowable(th2, OnDeviceProcessing::class.java)
                                }
                            }
                        }
                    } catch (th3: Throwable) {
                        CrashGuard.handleThrowable(th3, FacebookSdk::class.java)
                    }
                }
                // Runs outside the FacebookSdk guard, so tracking starts even when the earlier
                // steps were skipped or threw.
                ActivityTracker.startTracking(application, applicationId)
                if (k.b(FeatureManager.Feature.GPSPACAProcessing)) {
                    val gpsPacaProcessor = PacaProcessor.INSTANCE
                    if (!CrashGuard.crashingObjects.contains(gpsPacaProcessor)) {
                        try {
                            // PacaProcessor is initialized lazily on first use. An install event
                            // is sent only if enabled is true after that.
                            if (!PacaProcessor.initialized) {
                                PacaProcessor.initialize()
                            }
                            if (PacaProcessor.enabled) {
                                gpsPacaProcessor.processEvent(applicationId, "fb_mobile_app_install")
                            }
                        } catch (th4: Throwable) {
                            CrashGuard.handleThrowable(th4, gpsPacaProcessor)
                        }
                    }
                }
                if (k.b(FeatureManager.Feature.GPSARATriggers)) {
                    // The sixth AppEvent argument is true only when ActivityTracker.activityCount
                    // is 0 at this moment.
                    com.facebook.appevents.gps.ara.c_2.a.d(applicationId, AppEvent("unknown", "MOBILE_INSTALL_EVENT", null, null, false, ActivityTracker.activityCount == 0, ActivityTracker.getSessionId(), null))
                }
            }
        }

        /**
         * The null check and the assignment share the AppEventsLoggerImpl.c() lock, so concurrent
         * callers create at most one executor.
         */
        @JvmStatic
        fun scheduleRefreshTask() {
            synchronized(AppEventsLoggerImpl.c()) {
                if (AppEventsLoggerImpl.b() != null) {
                    return
                }
                // The pool has a single core thread, so the scheduled tasks and anything else
                // queued on it run one at a time.
                val newExecutor = ScheduledThreadPoolExecutor(1)
                if (!CrashGuard.crashingObjects.contains(AppEventsLoggerImpl::class.java)) {
                    try {
                        AppEventsLoggerImpl.d = newExecutor
                    } catch (th: Throwable) {
                        CrashGuard.handleThrowable(th, AppEventsLoggerImpl::class.java)
                    }
                }
            }
            val runner: Runnable = TaskRunner(8)
            val executor = AppEventsLoggerImpl.b()
            if (executor != null) {
                // Starts with no delay and repeats every 60*60*24 = 86400 seconds, which is once a
                // day. Because a caller that finds an existing executor returns inside the lock,
                // this schedule is made only by the call that created the executor.
                executor.scheduleAtFixedRate(runner, 0, 60L * 60 * 24, TimeUnit.SECONDS)
                return
            }
            okhttp3.a_2.C("Required value was null.")
        }

        /**
         * The consumers run in a fixed order: the e_2 queue, on-device sending, the ARA call,
         * PACA, and finally the activate-app flag. A failure in one guarded block does not prevent
         * the later blocks from running.
         */
        @JvmStatic
        fun processAppEvent(event: AppEvent, accessTokenAppIDPair: AccessTokenAppIdPair) {
            accessTokenAppIDPair.let {
                if (!CrashGuard.crashingObjects.contains(com.facebook.appevents.e_2::class.java)) {
                    try {
                        // The pair and the event are handed off together to the e_2.b executor
                        // rather than handled on the calling thread.
                        com.facebook.appevents.e_2.b.execute(androidx.work.impl.utils.a_2(accessTokenAppIDPair, event, 19))
                    } catch (th: Throwable) {
                        CrashGuard.handleThrowable(th, com.facebook.appevents.e_2::class.java)
                    }
                }
                if (k.b(FeatureManager.Feature.OnDevicePostInstallEventProcessing) && OnDeviceProcessing.isEnabled()) {
                    val appID = accessTokenAppIDPair.b()
                    if (!CrashGuard.crashingObjects.contains(OnDeviceProcessing::class.java)) {
                        try {
                            val onDeviceProcessing = OnDeviceProcessing.INSTANCE
                            if (!CrashGuard.crashingObjects.contains(onDeviceProcessing)) {
                                // implicit events are only sent when their name is in the allowed set
                                val shouldSend = try {
                                    val isAllowedImplicit = event.e() && OnDeviceProcessing.allowedEventNames.contains(event.name)
                                    // For example, when e() is false the result is true. When e()
                                    // is true and the name is allowed, it is true. When e() is
                                    // true and the name is not allowed, it is false. An exception
                                    // while deciding counts as false.
                                    !(event.e() && !isAllowedImplicit)
                                } catch (th2: Throwable) {
                                    CrashGuard.handleThrowable(th2, onDeviceProcessing)
                                    false
                                }
                                if (shouldSend) {
                                    // The sending runs on FacebookSdk.c() with mode 1, using the
                                    // app ID taken from the pair rather than from the event.
                                    FacebookSdk.c().execute(com.facebook.appevents.gps.ara.a_2(appID, event, 1))
                                }
                            }
                        } catch (th3: Throwable) {
                            CrashGuard.handleThrowable(th3, OnDeviceProcessing::class.java)
                        }
                    }
                }
                if (k.b(FeatureManager.Feature.GPSARATriggers)) {
                    com.facebook.appevents.gps.ara.c_2.a.d(accessTokenAppIDPair.b(), event)
                }
                if (k.b(FeatureManager.Feature.GPSPACAProcessing)) {
                    val gpsPacaProcessor = PacaProcessor.INSTANCE
                    val appID2 = accessTokenAppIDPair.b()
                    if (!CrashGuard.crashingObjects.contains(gpsPacaProcessor)) {
                        try {
                            if (!PacaProcessor.initialized) {
                                PacaProcessor.initialize()
                            }
                            if (PacaProcessor.enabled) {
                                // The name comes from the event's JSON under "_eventName". A
                                // JSONException is logged and a null name is passed on instead of
                                // aborting processing.
                                gpsPacaProcessor.processEvent(appID2, try {
                                    event.b()?.getString("_eventName")
                                } catch (unused: JSONException) {
                                    Log.w(PacaProcessor.TAG, "Failed to get event name from event.")
                                    null
                                })
                            }
                        } catch (th4: Throwable) {
                            CrashGuard.handleThrowable(th4, gpsPacaProcessor)
                        }
                    }
                }
                // Only events whose a() is false take part in the activate-app check. Once g is
                // true, this whole branch does nothing for later events.
                if (!event.a()) {
                    var activateAppFlag = false
                    if (!CrashGuard.crashingObjects.contains(AppEventsLoggerImpl::class.java)) {
                        try {
                            activateAppFlag = AppEventsLoggerImpl.g
                        } catch (th5: Throwable) {
                            CrashGuard.handleThrowable(th5, AppEventsLoggerImpl::class.java)
                        }
                    }
                    if (!activateAppFlag) {
                        // The first such event named fb_mobile_activate_app sets g. Any other
                        // name, seen while g is still false, takes the else branch instead.
                        if (event.name == "fb_mobile_activate_app") {
                            if (!CrashGuard.crashingObjects.contains(AppEventsLoggerImpl::class.java)) {
                                try {
                                    AppEventsLoggerImpl.g = true
                                } catch (th6: Throwable) {
                                    CrashGuard.handleThrowable(th6, AppEventsLoggerImpl::class.java)
                                }
                            }
                        } else {
                            // no warning is logged here; only the logger state is read and the SDK lock taken
                            r.c
                            synchronized(FacebookSdk.b) {}
                        }
                    }
                }
            }
        }

        /**
         * Reads and returns the "install_referrer" string from the private preferences file, or
         * null if none is stored.
         */
        @JvmStatic
        fun getInstallReferrer(): String? {
            val referrerCounter = ReferrerCounter(4)
            val context: Context = FacebookSdk.a()
            val sharedPreferences = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
            // A referrer connection is started only while is_referrer_updated is false. Any
            // exception from connect is swallowed, and the stored value is still read.
            if (!sharedPreferences.getBoolean("is_referrer_updated", false)) {
                val client = ReferrerClient(FacebookSdk.a())
                val listener = ReferrerStateListener(client, referrerCounter)
                try {
                    client.connect(listener)
                } catch (e: Exception) {
                    Unit
                }
            }
            val context2: Context = FacebookSdk.a()
            // The return value is whatever is stored at the moment of this read. The listener's
            // work on the connection is not awaited here.
            return context2.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0).getString("install_referrer", null)
        }

        /**
         * Returns null when AppEventsLoggerImpl is in crashingObjects, and AUTO otherwise. The
         * check runs under the same lock that scheduleRefreshTask uses.
         */
        @JvmStatic
        fun getFlushBehavior(): AppEventsLogger.FlushBehavior? {
            var exclusiveLock = AppEventsLoggerImpl.c()

            // lock this region
            synchronized(exclusiveLock) {
                var resFlushBehavior: AppEventsLogger.FlushBehavior? = null
                if (CrashGuard.crashingObjects.contains(AppEventsLoggerImpl::class.java)) return resFlushBehavior
                resFlushBehavior = try {
                    AppEventsLogger.FlushBehavior.AUTO
                } catch (th: Throwable) {
                    CrashGuard.handleThrowable(th, AppEventsLoggerImpl::class.java)
                    resFlushBehavior
                }
                return resFlushBehavior
            }
        }
    }

    /**
     * For example, an instance of kind 12 returns zzpc.zzO() converted to Int. Kind 26
     * (OFFSET_PROVIDER) has no branch of its own, so it and any unlisted kind fall through to
     * zzqd.zza().
     */
    override fun zza(): Any? {

        // Branches are tested in order against the companion singletons' kinds, so the companion
        // must be initialized before zza is called.
        return when(_kind) {
            FLAG_PROVIDER._kind -> {
                zzqa.zza()
            }
            SHOULD_LOG_PROVIDER._kind -> {
                zzpc.zzl()
            }
            CONFIG_PROVIDER._kind -> {
                // Some branches convert the getter's result with toInt(), so callers of those
                // kinds receive an Int rather than the raw value.
                zzpc.zzr().toInt()
            }
            ENABLED_PROVIDER._kind -> {
                zzpc.zzA()
            }
            COUNT_PROVIDER._kind -> {
                zzpc.zzO().toInt()
            }
            LIST_PROVIDER._kind -> {
                zzpc.zzaf()
            }
            TIMEOUT_PROVIDER._kind -> {
                zzpc.zzy()
            }
            INTERVAL_PROVIDER._kind -> {
                zzpc.zzas().toInt()
            }
            THRESHOLD_PROVIDER._kind -> {
                zzpc.zzH()
            }
            LIMIT_PROVIDER._kind -> {
                zzqm.zzd().toInt()
            }
            NAME_PROVIDER._kind -> {
                zzpc.zzad()
            }
            IDENTIFIER_PROVIDER._kind -> {
                zzpc.zzY()
            }
            SIZE_PROVIDER._kind -> {
                zzpc.zzab()
            }
            PRIORITY_PROVIDER._kind -> {
                zzpc.zzv().toInt()
            }
            RETRY_PROVIDER._kind -> {
                zzpc.zzai().toInt()
            }
            BATCH_PROVIDER._kind -> {
                zzpr.zzb()
            }
            WINDOW_PROVIDER._kind -> {
                zzqp.zzb()
            }
            DELAY_PROVIDER._kind -> {
                zzpl.zza()
            }
            else -> {
                zzqd.zza()
            }
        }
    }

    /**
     * Calling this throws IllegalStateException for every kind.
     */
    override fun getCookiePolicy(): CookiePolicy {
        throw IllegalStateException("not implemented")
    }

    /**
     * Returns the same fixed string for every instance.
     */
    override fun c(): String {
        return "ig_refresh_token"
    }

    /**
     * Returns the same fixed string for every instance.
     */
    override fun d(): String {
        return "refresh_access_token"
    }

    /**
     * Always 1.0f, whatever the kind.
     */
    override fun getAccessToken(): Float {
        return 1.0f
    }

    /**
     * Always 0.0f, whatever the kind.
     */
    override fun getDelay(): Float {
        return 0.0f
    }

    /**
     * Always true, whatever the kind.
     */
    override fun isEmpty(): Boolean {
        return true
    }

    /**
     * Resolves the AdvertisingIdClient provider from the container and wraps it in a new
     * AdvertisingIdProvider on each call.
     */
    override fun create(services: ServiceContainer): Any? {
        val adIdClient = services.getProvider(AdvertisingIdClient::class.java)
        return AdvertisingIdProvider(adIdClient)
    }

    /**
     * Builds a ScheduleConfig from ServiceFactory(6) and a map keyed by Priority. DEFAULT gets
     * 30000 and 86400000 with no flags. HIGHEST gets 1000 and 86400000 with no flags. VERY_LOW
     * gets 86400000 twice with DEVICE_IDLE.
     */
    override fun get(): Any? {
        val jobSchedulerConfig = ServiceFactory(6)
        val configValuesMap: MutableMap<Priority, ScheduleConfigValue> = HashMap()

        // The same empty flag set is shared by the DEFAULT and HIGHEST entries.
        val flags: Set<SchedulerConfig.Flag>? = Collections.emptySet()
        if (flags == null) {
            Checks.failNull("Null flags")
            return null
        } else {
            val backendScheduleConfig = ScheduleConfigValue(30000L, 86400000L, flags)
            configValuesMap.put(Priority.DEFAULT, backendScheduleConfig)

            if (flags == null) {
                Checks.failNull("Null flags")
                return null
            } else {
                val backendScheduleConfig2 = ScheduleConfigValue(1000L, 86400000L, flags)
                configValuesMap.put(Priority.HIGHEST, backendScheduleConfig2)

                if (flags == null) {
                    Checks.failNull("Null flags")
                    return null
                } else {
                    val flags33: Array<SchedulerConfig.Flag> = arrayOf(SchedulerConfig.Flag.DEVICE_IDLE)
                    // Wrapping the set as unmodifiable means the VERY_LOW entry's flags cannot be
                    // changed afterwards through this reference.
                    val setFlags3: Set<SchedulerConfig.Flag>? = Collections.unmodifiableSet(HashSet(Arrays.asList(*flags33)))
                    if (setFlags3 == null) {
                        Checks.failNull("Null flags")
                        return null
                    } else {
                        val backendScheduleConfig3 = ScheduleConfigValue(86400000L, 86400000L, setFlags3)
                        configValuesMap.put(Priority.VERY_LOW, backendScheduleConfig3)
                        // Succeeds only if every Priority constant has an entry. Adding a constant
                        // without a matching put makes this report an error and return null.
                        return if (configValuesMap.keys.size < Priority.values().size) {
                            okhttp3.a_2.C("Not all priorities have been configured")
                            null
                        } else {
                            HashMap<Priority, ScheduleConfigValue>()
                            ScheduleConfig(jobSchedulerConfig, configValuesMap)
                        }
                    }
                }
            }
        }
    }

    /**
     * obj must be a ByteBuffer or null. Any other type throws ClassCastException before the data
     * source is set.
     */
    override fun initialize(mediaMetadataRetriever: MediaMetadataRetriever, obj: Any?) {
        val byteBuffer = obj as ByteBuffer?
        mediaMetadataRetriever.setDataSource(ByteBufferDataSource(byteBuffer))
    }

    /**
     * The same ByteBuffer cast applies here. IOException from setDataSource propagates to the
     * caller.
     */
    @Throws(IOException::class)
    override fun initializeExtractor(mediaExtractor: MediaExtractor, obj: Any?) {
        mediaExtractor.setDataSource(ByteBufferDataSource(obj as ByteBuffer?))
    }

    /**
     * Calling this throws IllegalStateException for every kind.
     */
    override fun containsValue(value: Float): Boolean {
        throw IllegalStateException("not implemented")
    }

    /**
     * Rejects every value, whatever the kind.
     */
    override fun acceptsValue(value: Float): Boolean {
        return false
    }
}
