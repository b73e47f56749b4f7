/*
 * Tracks per-device daily message and image credits plus purchased top-up image credits. It keeps
 * a local SharedPreferences copy and mirrors it to Firebase Realtime Database under
 * android_device_usage/{deviceId}, and for signed-in non-anonymous users also under
 * user_credits/{uid}. Tier grants come from messageGrantFor and imageGrantFor, which try
 * cachedServerLimits (filled by refreshServerConfig), then the persisted config_cache entry, then
 * RemoteConfig values and fixed defaults. getUsagePrefs is what captures appContext, so
 * loadPersistentLimits finds nothing until it has run once. On first run, checkReinstallCredits
 * restores state from Firebase, waiting for sign-in if needed, before grantImageCredits applies
 * the daily, tier-change or forced grant.
 */
package com.norrania.gemmy.services

import android.content.SharedPreferences
import com.google.android.gms.tasks.Task
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.RemoteConfigLoader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Usage tracking service with Firebase sync.
 * Supports both authenticated and anonymous users.
 */
object UsageService {

    /**
     * Used for most logs here; the grant and reinstall boxes log under the separate literal tag
     * USAGE_LIMITS instead.
     */
    private const val TAG = "UsageService"
    /**
     * Name of the preferences file holding dailyMessagesUsed, dailyImageCredits, lastImageReset,
     * lastGrantedTier, topUpImageCredits and lastMessageReset.
     */
    private const val PREFS_NAME = "usage_cache"

    /**
     * Assigned once by getUsagePrefs, and reading it before that call throws, so every method
     * obtains it through getUsagePrefs rather than touching it directly.
     */
    private lateinit var usagePrefs: SharedPreferences

    /**
     * Application context captured on the first getUsagePrefs call; until then
     * loadPersistentLimits returns null and both grant resolvers skip the persistent cache step.
     */
    private var appContext: android.content.Context? = null

    /**
     * Tier limits fetched by refreshServerConfig, marked volatile so a value written on an IO
     * thread is seen by readers on other threads. It is null until the first successful refresh
     * and lasts only as long as the process.
     */
    @Volatile
    private var cachedServerLimits: com.norrania.gemmy.data.CreditLimits? = null

    /**
     * Context parked while checkReinstallCredits waits for sign-in; the auth listener reads and
     * clears it before retrying. Holding applicationContext rather than the caller's context
     * avoids keeping an Activity alive.
     */
    @Volatile
    private var deferredAppContext: android.content.Context? = null

    /**
     * Prevents a second AuthStateListener when checkReinstallCredits is called again before
     * sign-in completes; the listener sets it back to false when it removes itself.
     */
    private var authListenerRegistered = false

    /**
     * Suspend until the given task completes, returning its result or throwing its failure.
     */
    private suspend fun <T> awaitTask(task: Task<T>): T = suspendCancellableCoroutine { continuation ->
        task.addOnSuccessListener { result -> continuation.resume(result) }
        // A Task completes either successfully or with a failure, so only one of these two
        // listeners fires and the continuation is resumed once.
        task.addOnFailureListener { e -> continuation.resumeWithException(e) }
    }

    /**
     * Get message grant for the user's tier.
     */
    fun getMessageGrantForTier(context: android.content.Context): Int {
        // Any tier other than max or pro is handled as free by the legacy fallback inside
        // messageGrantFor.
        val tier = SubscriptionTierProvider.getTierBlocking(context)
        // Only the first loaded RemoteConfig is used; a null or empty list gives a null config, so
        // the fixed defaults apply.
        val remoteConfig = RemoteConfigLoader.loadConfigs(context)?.firstOrNull()
        return messageGrantFor(remoteConfig, tier)
    }

    /**
     * Resolve the message grant for [tier].
     * Priority: server-side in-memory cache > persistent server cache > legacy remote config > hardcoded default.
     */
    private fun messageGrantFor(remoteConfig: RemoteConfig?, tier: String): Int {
        // 1. Server-side in-memory cache (set by refreshServerConfig)
        cachedServerLimits?.let {
            // A grant of zero or less, such as one coming from a missing server field, falls
            // through to the next source instead of leaving the user with no messages.
            val grant = it.forTier(tier).messageGrant
            android.util.Log.d(TAG, "getMessageGrantForTier: [IN-MEMORY] tier=$tier, grant=$grant")
            if (grant > 0) return grant
        } ?: android.util.Log.d(TAG, "getMessageGrantForTier: [IN-MEMORY] cachedServerLimits is NULL")

        // 2. Persistent server cache (survives process death)
        loadPersistentLimits()?.let {
            // This parses the config_cache JSON on every call that reaches it, that is, whenever
            // the in-memory cache is null or gives no positive grant.
            val grant = it.forTier(tier).messageGrant
            android.util.Log.d(TAG, "getMessageGrantForTier: [PERSISTENT] tier=$tier, grant=$grant")
            if (grant > 0) return grant
        } ?: android.util.Log.d(TAG, "getMessageGrantForTier: [PERSISTENT] no persistent cache available (appContext=${appContext != null})")

        // 3. Fallback: legacy remote config
        val legacyGrant = when (tier) {
            "max" -> remoteConfig?.maxMessageGrant()?.takeIf { it > 0 } ?: 100
            "pro" -> remoteConfig?.proMessageGrant()?.takeIf { it > 0 } ?: 30
            else -> remoteConfig?.freeMessageGrant()?.takeIf { it > 0 } ?: 5
        }
        // Example: tier pro with no server limits and a RemoteConfig whose proMessageGrant is 0
        // yields 30; if proMessageGrant is 40 it yields 40.
        android.util.Log.d(TAG, "getMessageGrantForTier: [LEGACY FALLBACK] tier=$tier, grant=$legacyGrant, remoteConfig=${remoteConfig != null}")
        return legacyGrant
    }

    /**
     * Load persistent server limits from SharedPreferences.
     * Uses the appContext stored from the last [getUsagePrefs] call.
     */
    private fun loadPersistentLimits(): com.norrania.gemmy.data.CreditLimits? {
        // Null whenever getUsagePrefs has not yet run in this process, and in that case the
        // persistent step is skipped.
        val context = appContext ?: return null
        return try {
            // This reads a different file from usage_cache: config_cache, whose user_config entry
            // holds a JSON-encoded CachedUserConfig.
            val sp = context.getSharedPreferences("config_cache", android.content.Context.MODE_PRIVATE)
            val json = sp.getString("user_config", null) ?: return null
            // Malformed JSON makes Gson throw, and the catch below turns that into null, so a
            // corrupt cache falls back to the legacy values instead of crashing a grant lookup.
            val cached = com.google.gson.Gson().fromJson(json, com.norrania.gemmy.data.CachedUserConfig::class.java) ?: return null
            // Only allLimits is taken from the cached object; the caller still supplies the tier.
            cached.allLimits
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Failed to read persistent server limits", e)
            null
        }
    }

    /**
     * Get or create the usage SharedPreferences.
     * Captures appContext from the given context for later use by [loadPersistentLimits].
     */
    private fun getUsagePrefs(context: android.content.Context): SharedPreferences {
        // The first context seen wins; later calls never replace appContext.
        if (appContext == null) {
            appContext = context.applicationContext
        }
        // The lookup happens once per process, and every later call returns the same instance
        // whatever context it passes.
        if (!::usagePrefs.isInitialized) {
            usagePrefs = context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
        }
        return usagePrefs
    }

    /**
     * Get remaining message credits for today.
     * Reads dailyMessagesUsed from usage_cache SharedPreferences.
     * 
     * @param context Application context
     * @return Remaining message count (0 if budget exhausted)
     */
    fun getRemainingMessages(context: android.content.Context): Int {
        // Called before messageGrantFor so that appContext is already captured when the persistent
        // cache step runs.
        val prefs = getUsagePrefs(context)
        val tier = SubscriptionTierProvider.getTierBlocking(context)
        val remoteConfig = RemoteConfigLoader.loadConfigs(context)?.firstOrNull()
        val budget = messageGrantFor(remoteConfig, tier)
        // Within this object, dailyMessagesUsed is reset only by
        // refreshCreditsOnSubscriptionChange; a missing key counts as 0 used.
        val used = prefs.getInt("dailyMessagesUsed", 0)
        // maxOf keeps the result at 0 when usage exceeds the budget. For example, a budget of 5
        // with 7 used returns 0 rather than -2, which can happen after the grant for a tier is
        // lowered.
        return maxOf(0, budget - used)
    }

    /**
     * The date is formatted in the device's default time zone as yyyy-MM-dd. Plain string equality
     * with lastImageReset is how a new day is detected, so the daily grant rolls over at local
     * midnight.
     */
    private fun todayDate(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    }

    /**
     * Get image credit grant for the user's tier.
     */
    fun getImageCreditGrant(context: android.content.Context): Int {
        // Unlike getRemainingMessages, this path never calls getUsagePrefs, so the persistent step
        // only works here after some other method has captured appContext.
        val tier = SubscriptionTierProvider.getTierBlocking(context)
        val remoteConfig = RemoteConfigLoader.loadConfigs(context)?.firstOrNull()
        return imageGrantFor(remoteConfig, tier)
    }

    /**
     * Resolve the image credit grant for [tier].
     * Priority: server-side in-memory cache > persistent server cache > legacy remote config.
     */
    private fun imageGrantFor(remoteConfig: RemoteConfig?, tier: String): Int {
        // 1. Server-side in-memory cache
        cachedServerLimits?.let {
            val grant = it.forTier(tier).imageGrant
            // A zero or negative grant, for example a server value of 0, falls through to the
            // persistent cache instead of granting nothing.
            if (grant > 0) return grant
        }

        // 2. Persistent server cache
        loadPersistentLimits()?.let {
            // The same positive-only rule applies here; otherwise the RemoteConfig value or fixed
            // default below is used.
            val grant = it.forTier(tier).imageGrant
            if (grant > 0) return grant
        }

        // 3. Legacy remote config fallback
        return when (tier) {
            "max" -> remoteConfig?.maxImageGrant()?.takeIf { it > 0 } ?: 25
            "pro" -> remoteConfig?.proImageGrant()?.takeIf { it > 0 } ?: 5
            else -> remoteConfig?.freeImageGrant()?.takeIf { it > 0 } ?: 1
        }
    }

    /**
     * Grant daily image credits based on tier.
     * Credits are refreshed daily for all users.
     * 
     * @param forceGrant If true, grants credits immediately regardless of daily reset
     */
    fun grantImageCredits(context: android.content.Context, forceGrant: Boolean = false) {
        // Read once so the date stored locally and the date sent to Firebase are identical, even
        // if midnight passes during the call.
        val today = todayDate()
        val prefs = getUsagePrefs(context)
        // The empty default means a device that has never been granted always counts as a new day,
        // because an empty string never equals a formatted date.
        val lastReset = prefs.getString("lastImageReset", "")
        // Used only in the log lines; a grant replaces the balance rather than adding to it, so
        // unused credits do not carry over.
        val currentCredits = prefs.getInt("dailyImageCredits", 0)
        
        // Always recalculate tier from current state before granting
        val lastGrantedTier = prefs.getString("lastGrantedTier", "free")
        // lastGrantedTier defaults to free, so a device whose first grant happens on pro or max
        // also counts as a tier change.
        val tier = SubscriptionTierProvider.getTierBlocking(context)
        val remoteConfig = RemoteConfigLoader.loadConfigs(context)?.firstOrNull()
        // Computed even when nothing is written, so the skip log can report the grant it would
        // have applied.
        val grant = imageGrantFor(remoteConfig, tier)
        
        // Check if tier has changed since last grant
        val tierChanged = tier != lastGrantedTier
        
        // Only grant credits if:
        // 1. Force grant is requested (new device)
        // 2. It's a new day
        // 3. Tier has changed (e.g., subscription changed)
        val isNewDay = lastReset != today
        // Example: same day, tier pro both times, forceGrant false gives false and nothing
        // changes. On the next day isNewDay is true, and dailyImageCredits is set back to the pro
        // grant even if credits remained.
        val shouldGrant = forceGrant || isNewDay || tierChanged
        
        if (!shouldGrant) {
            android.util.Log.d("USAGE_LIMITS", 
                "Skipping credit grant - tier=$tier (unchanged), credits=$currentCredits, grant=$grant")
            return
        }
        
        android.util.Log.d("USAGE_LIMITS", "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        android.util.Log.d("USAGE_LIMITS", "║ 🎁 GRANTING IMAGE CREDITS")
        android.util.Log.d("USAGE_LIMITS", "║ Tier: $tier (was: $lastGrantedTier)")
        android.util.Log.d("USAGE_LIMITS", "║ Credits: $currentCredits → $grant")
        // The reason names the first condition that holds, in the order forceGrant, new day, tier
        // change; so a new day that also has a tier change is logged as a new day.
        android.util.Log.d("USAGE_LIMITS", "║ Reason: ${when {
            forceGrant -> "new device"
            isNewDay -> "new day"
            else -> "tier changed"
        }}")
        android.util.Log.d("USAGE_LIMITS", "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        
        // All three keys go into one editor so the date and tier always match the stored balance.
        // apply updates the in-memory preferences at once and writes to disk later.
        prefs.edit()
            .putInt("dailyImageCredits", grant)
            .putString("lastImageReset", today)
            .putString("lastGrantedTier", tier)  // Track which tier we granted for
            .apply()

        // Sync to Firebase
        val deviceId = DeviceIdProvider.getDeviceId(context)
        // This write runs in a new coroutine on IO and is not awaited, so the method returns
        // before the sync finishes, and a failure is only logged while the local values stay as
        // written.
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            try {
                // Only these image fields are sent; updateChildren leaves other children of the
                // device node, such as topUpImageCredits, untouched.
                val updates = hashMapOf<String, Any>(
                    "dailyImageCredits" to grant,
                    "lastImageReset" to today,
                    "lastGrantedTier" to tier
                )
                awaitTask(
                    com.google.firebase.database.FirebaseDatabase.getInstance()
                        .getReference("android_device_usage")
                        .child(deviceId)
                        .updateChildren(updates)
                )
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Failed to sync granted credits", e)
            }
        }
    }

    /**
     * Check if this is a reinstall and grant credits if needed.
     * If auth isn't ready yet, registers a one-shot listener to retry
     * once the sign-in completes.
     */
    @JvmStatic
    fun checkReinstallCredits(context: android.content.Context) {
        // Read up front because the Firebase restore is keyed by this id.
        val deviceId = DeviceIdProvider.getDeviceId(context)
        val prefs = getUsagePrefs(context)
        val firebaseUser = com.google.firebase.auth.FirebaseAuth.getInstance().currentUser
        // A missing lastImageReset marks a fresh install or cleared data, because
        // grantImageCredits writes it every time it grants.
        val lastReset = prefs.getString("lastImageReset", "")
        
        if (lastReset.isNullOrEmpty()) {
            // First run after fresh install or reinstall
            android.util.Log.d("USAGE_LIMITS", "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            android.util.Log.d("USAGE_LIMITS", "║ 🔄 POSSIBLE REINSTALL DETECTED")
            android.util.Log.d("USAGE_LIMITS", "║ Device: $deviceId")
            android.util.Log.d("USAGE_LIMITS", "║ Auth ready: ${firebaseUser != null}")
            android.util.Log.d("USAGE_LIMITS", "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

            // With no current user, no restore and no local grant are done yet, so
            // dailyImageCredits stays at its stored value until sign-in completes.
            if (firebaseUser == null) {
                // Auth not ready yet — store context and register a one-shot listener.
                android.util.Log.d("USAGE_LIMITS", "Auth not ready - deferring credit grant until auth completes")
                // Overwritten on every deferred call, so the eventual retry uses the most recent
                // context.
                deferredAppContext = context.applicationContext
                // Only one listener is added across repeated calls; later calls just refresh
                // deferredAppContext.
                if (!authListenerRegistered) {
                    authListenerRegistered = true
                    val auth = com.google.firebase.auth.FirebaseAuth.getInstance()
                    val listener = object : com.google.firebase.auth.FirebaseAuth.AuthStateListener {
                        override fun onAuthStateChanged(firebaseAuth: com.google.firebase.auth.FirebaseAuth) {
                            // Firebase calls the listener once when it is added and again on each
                            // auth change. It acts only once a user exists, so callbacks that
                            // still have no user are ignored.
                            val u = auth.currentUser
                            val ctx = deferredAppContext
                            if (u != null && ctx != null) {
                                // State is cleared and the listener removed before the retry. The
                                // nested checkReinstallCredits call then sees a user, takes the
                                // restore path, and cannot add another listener.
                                deferredAppContext = null
                                authListenerRegistered = false
                                auth.removeAuthStateListener(this)
                                android.util.Log.d("USAGE_LIMITS", "Auth completed - retrying credit grant")
                                // If lastImageReset was written in the meantime, this retry skips
                                // the restore and runs the plain daily grant instead.
                                checkReinstallCredits(ctx)
                            }
                        }
                    }
                    auth.addAuthStateListener(listener)
                }
                return
            }

            // The restore runs off the caller's thread; checkReinstallCredits returns before any
            // credits are restored or granted.
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                syncFromFirebaseAndGrant(deviceId, prefs, context)
            }
        } else {
            // Existing installation - just check if we need daily credits
            grantImageCredits(context, forceGrant = false)
        }
    }

    /**
     * Restore the device's image credit state from Firebase, then run the daily grant.
     */
    private suspend fun syncFromFirebaseAndGrant(
        deviceId: String,
        prefs: SharedPreferences,
        context: android.content.Context
    ) {
        // Any failure, such as no network or a denied read, is logged, and the daily grant below
        // still runs.
        try {
            val snapshot = awaitTask(
                com.google.firebase.database.FirebaseDatabase.getInstance()
                    .getReference("android_device_usage")
                    .child(deviceId)
                    .get()
            )
            // A device with no remote node keeps its empty local state, so the grant that follows
            // treats it as a new day.
            if (snapshot.exists()) {
                // Realtime Database returns whole numbers as Long, so the value is read as Long
                // and narrowed to Int.
                val credits = snapshot.child("dailyImageCredits").getValue(Long::class.java)?.toInt()
                val lastImageReset = snapshot.child("lastImageReset").getValue(String::class.java)
                // Both fields are needed: a balance restored without its date would be overwritten
                // at once, because the following grant would see a new day. lastGrantedTier is not
                // restored, so on a non-free tier the following grant sees a tier change and
                // replaces the restored balance anyway.
                if (credits != null && lastImageReset != null) {
                    prefs.edit()
                        .putInt("dailyImageCredits", credits)
                        .putString("lastImageReset", lastImageReset)
                        .apply()
                }
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Failed to sync usage from Firebase", e)
        }
        // Runs whether or not the restore succeeded or found a node.
        grantImageCredits(context, forceGrant = false)
    }

    /**
     * Refresh image credits and reset message usage after a subscription purchase.
     * Syncs the updated grant to Firebase.
     */
    suspend fun refreshCreditsOnSubscriptionChange(context: android.content.Context) {
        val deviceId = DeviceIdProvider.getDeviceId(context)
        val today = todayDate()
        val prefs = getUsagePrefs(context)
        // The tier is read again here so the grant reflects the subscription state at the time of
        // this call.
        val tier = SubscriptionTierProvider.getTierBlocking(context)
        val remoteConfig = RemoteConfigLoader.loadConfigs(context)?.firstOrNull()
        
        // The balance is set to the full grant for the new tier, not raised by the difference. For
        // example, free with 1 credit left moving to max gives 25 when no server or RemoteConfig
        // value overrides the default.
        val newImgGrant = imageGrantFor(remoteConfig, tier)

        // Message usage is reset at the same time, so getRemainingMessages reports the full new
        // message grant straight away. lastGrantedTier is not written here, so the next
        // grantImageCredits compares against the old tier and grants again.
        prefs.edit()
            .putInt("dailyImageCredits", newImgGrant)
            .putString("lastImageReset", today)
            .putInt("dailyMessagesUsed", 0)
            .putString("lastMessageReset", today)
            .apply()

        // Sync to Firebase and wait for completion
        try {
            // Unlike grantImageCredits, this write is awaited, so a suspending caller resumes only
            // after the server has acknowledged it or the failure has been logged.
            val updates = hashMapOf(
                "dailyImageCredits" to newImgGrant,
                "lastImageReset" to today,
                "dailyMessagesUsed" to 0,
                "lastMessageReset" to today
            )

            awaitTask(
                com.google.firebase.database.FirebaseDatabase.getInstance()
                    .getReference("android_device_usage")
                    .child(deviceId)
                    .updateChildren(updates)
            )

            android.util.Log.d("USAGE_LIMITS", "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            android.util.Log.d("USAGE_LIMITS", "║ \uD83C\uDF89 SUBSCRIPTION PURCHASED")
            android.util.Log.d("USAGE_LIMITS", "║ Device: $deviceId")
            android.util.Log.d("USAGE_LIMITS", "║ Tier: $tier")
            android.util.Log.d("USAGE_LIMITS", "\u2551 \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
            android.util.Log.d("USAGE_LIMITS", "║ \uD83D\uDCF7 Daily Image Credits: $newImgGrant")
            android.util.Log.d("USAGE_LIMITS", "║ \uD83D\uDCAC Messages Used: 0 (reset)")
            android.util.Log.d("USAGE_LIMITS", "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        } catch (e: Exception) {
            // On failure the local values stay updated while the device node keeps its old values
            // until a later write.
            android.util.Log.e(TAG, "Failed to sync subscription credit refresh", e)
        }
    }

    /**
     * Java entry to [refreshCreditsOnSubscriptionChange] for the paywalls, launched on the IO dispatcher.
     */
    @JvmStatic
    fun refreshUsage(context: android.content.Context) {
        // Callers of refreshUsage cannot see when it completes or whether it failed; the returned
        // job is discarded.
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            refreshCreditsOnSubscriptionChange(context)
        }
    }

    /**
     * Fills cachedServerLimits, first from the app_config/credit_limits node and then from
     * ConfigService. If both fail, the cache keeps its previous value, which may be null.
     */
    suspend fun refreshServerConfig(context: android.content.Context) {
        try {
            // Read directly from /app_config/credit_limits in Realtime Database
            android.util.Log.d(TAG, "refreshServerConfig: reading /app_config/credit_limits from Realtime Database...")
            val snapshot = awaitTask(
                com.google.firebase.database.FirebaseDatabase.getInstance()
                    .getReference("app_config/credit_limits")
                    .get()
            )
            // A missing node is not treated as an error: it is logged, and control reaches the
            // ConfigService fallback because the return is skipped.
            if (snapshot.exists()) {
                val free = snapshot.child("free")
                val pro = snapshot.child("pro")
                val max = snapshot.child("max")
                // Each missing field takes the same default as the legacy fallback. For example, a
                // node that sets only pro/message_grant to 50 gives pro 50/5, free 5/1 and max
                // 100/25.
                val limits = com.norrania.gemmy.data.CreditLimits(
                    free = com.norrania.gemmy.data.TierLimits(
                        messageGrant = (free.child("message_grant").getValue(Long::class.java) ?: 5L).toInt(),
                        imageGrant = (free.child("image_grant").getValue(Long::class.java) ?: 1L).toInt()
                    ),
                    pro = com.norrania.gemmy.data.TierLimits(
                        messageGrant = (pro.child("message_grant").getValue(Long::class.java) ?: 30L).toInt(),
                        imageGrant = (pro.child("image_grant").getValue(Long::class.java) ?: 5L).toInt()
                    ),
                    max = com.norrania.gemmy.data.TierLimits(
                        messageGrant = (max.child("message_grant").getValue(Long::class.java) ?: 100L).toInt(),
                        imageGrant = (max.child("image_grant").getValue(Long::class.java) ?: 25L).toInt()
                    )
                )
                // Assigned only after all three tiers are parsed, so readers never see a partly
                // built limits object.
                cachedServerLimits = limits
                android.util.Log.d(TAG, "refreshServerConfig: SUCCESS (from Realtime Database) - free_msg=${limits.free.messageGrant}, pro_msg=${limits.pro.messageGrant}, max_msg=${limits.max.messageGrant}")
                // Returning here skips the fallback; both the not-found branch and the exception
                // branch fall through to it.
                return
            } else {
                android.util.Log.w(TAG, "refreshServerConfig: /app_config/credit_limits not found in database")
            }
        } catch (e: Exception) {
            android.util.Log.w(TAG, "refreshServerConfig: Realtime Database read failed - ${e.message}")
        }
        // Fallback: try cloud function
        try {
            android.util.Log.d(TAG, "refreshServerConfig: falling back to cloud function...")
            val userConfig = ConfigService.getUserConfig(context, forceRefresh = true)
            // Only allLimits is kept. The tier in userConfig is logged but never stored, so
            // lookups still take their tier from SubscriptionTierProvider.
            cachedServerLimits = userConfig.allLimits
            android.util.Log.d(TAG, "refreshServerConfig: SUCCESS (from cloud function) - tier=${userConfig.tier}, free_msg=${userConfig.allLimits.free.messageGrant}, pro_msg=${userConfig.allLimits.pro.messageGrant}, max_msg=${userConfig.allLimits.max.messageGrant}")
        } catch (e2: Exception) {
            android.util.Log.e(TAG, "refreshServerConfig: FAILED (both sources) - ${e2.message}", e2)
        }
    }

    /**
     * Async wrapper around [refreshServerConfig] that launches on the IO dispatcher.
     * Use this from non-suspend call sites.
     */
    fun refreshServerConfigAsync(context: android.content.Context) {
        // Fire-and-forget: the caller continues at once, and the cache may still hold older
        // limits, or none, while the refresh is in flight.
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            refreshServerConfig(context)
        }
    }

    /**
     * Sync top-up image credits from Firebase user_credits/{userId} to local SharedPreferences.
     * 
     * This is async (non-blocking) by launching on IO dispatcher.
     */
    fun syncTopUpCreditsFromUserAccountAsync(context: android.content.Context) {
        // The success log is printed whenever the call returns normally, including the early
        // return for a signed-out user, so it does not prove that a merge happened.
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            try {
                syncTopUpCreditsFromUserAccount(context)
                android.util.Log.d(TAG, "\u2705 Async top-up credits sync completed")
            } catch (e: Exception) {
                android.util.Log.e(TAG, "\u274C Async top-up credits sync failed", e)
            }
        }
    }

    /**
     * Add top-up image credits after successful purchase.
     * This adds to existing credits and syncs to both device and user account.
     * 
     * @param amount Number of credits to add
     */
    suspend fun addTopUpCredits(context: android.content.Context, amount: Int) {
        android.util.Log.d(TAG, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        android.util.Log.d(TAG, "║ 💳 ADDING TOP-UP CREDITS")
        android.util.Log.d(TAG, "║ Amount: $amount")
        
        val deviceId = DeviceIdProvider.getDeviceId(context)
        val firebaseUser = com.google.firebase.auth.FirebaseAuth.getInstance().currentUser
        // Anonymous users are treated like signed-out ones, so their top-ups are written only
        // locally and to the device node.
        val userId = if (firebaseUser != null && !firebaseUser.isAnonymous) firebaseUser.uid else null

        val prefs = getUsagePrefs(context)
        // Top-up credits are kept apart from dailyImageCredits, and the daily grant never touches
        // this key.
        val currentTopUpCredits = prefs.getInt("topUpImageCredits", 0)
        // Example: 3 stored plus a purchase of 10 gives 13, which is written locally and then to
        // Firebase as an absolute value rather than an increment.
        val newTotal = currentTopUpCredits + amount
        
        android.util.Log.d(TAG, "║ Current Credits: $currentTopUpCredits")
        android.util.Log.d(TAG, "║ New Total: $newTotal")
        android.util.Log.d(TAG, "║ User ID: ${userId ?: "anonymous"}")
        android.util.Log.d(TAG, "║ Device ID: $deviceId")
        
        // Save to local SharedPreferences (backup)
        prefs.edit()
            .putInt("topUpImageCredits", newTotal)
            .apply()
        
        // The local write comes before any network call, so the purchase is kept on the device
        // even if every Firebase write below fails.
        android.util.Log.d(TAG, "║ Local preference updated")

        // Save to Firebase - try both device and user account if logged in
        try {
            // Save to user account if logged in
            if (userId != null) {
                // ServerValue.TIMESTAMP is a placeholder that the database replaces with the
                // server's time when it applies the write.
                val userCreditsData = hashMapOf(
                    "topUpCredits" to newTotal,
                    "lastUpdated" to com.google.firebase.database.ServerValue.TIMESTAMP
                )
                // This account write and the device write below share one try block, so if this
                // one fails the device node is not updated either.
                awaitTask(
                    com.google.firebase.database.FirebaseDatabase.getInstance()
                        .getReference("user_credits")
                        .child(userId)
                        .updateChildren(userCreditsData)
                )
                android.util.Log.d(TAG, "║ ✅ Saved to user account: /user_credits/$userId")
            }
            
            // Also save to device for fallback
            awaitTask(
                com.google.firebase.database.FirebaseDatabase.getInstance()
                    .getReference("android_device_usage")
                    .child(deviceId)
                    .child("topUpImageCredits")
                    .setValue(newTotal)
            )
            
            // Reached only after both writes were acknowledged, or only the device write when the
            // user is anonymous or signed out.
            android.util.Log.d(TAG, "║ ✅ Saved to device: /android_device_usage/$deviceId")
            android.util.Log.d(TAG, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        } catch (e: Exception) {
            android.util.Log.e(TAG, "║ ❌ Failed to sync top-up credits to database", e)
            android.util.Log.d(TAG, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        }
    }

    /**
     * Merge top-up credits between the signed-in user account and this device.
     * Uses the maximum of device credits and account credits.
     */
    suspend fun syncTopUpCreditsFromUserAccount(context: android.content.Context) {
        val firebaseUser = com.google.firebase.auth.FirebaseAuth.getInstance().currentUser
        val userId = if (firebaseUser != null && !firebaseUser.isAnonymous) firebaseUser.uid else null
        
        // Only a non-anonymous account has a user_credits node to merge with, so anonymous and
        // signed-out users leave this method with nothing changed.
        if (userId == null) {
            android.util.Log.d(TAG, "Cannot sync top-up credits - user not signed in")
            return
        }
        
        android.util.Log.d(TAG, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        android.util.Log.d(TAG, "║ 🔄 SYNCING TOP-UP CREDITS FROM ACCOUNT")
        android.util.Log.d(TAG, "║ User ID: $userId")

        try {
            // Read from user account
            val snapshot = awaitTask(
                com.google.firebase.database.FirebaseDatabase.getInstance()
                    .getReference("user_credits")
                    .child(userId)
                    .get()
            )
            
            if (snapshot.exists()) {
                // An existing node without topUpCredits counts as 0, so the local balance wins the
                // merge.
                val accountCredits = snapshot.child("topUpCredits").getValue(Long::class.java)?.toInt() ?: 0
                val prefs = getUsagePrefs(context)
                val localCredits = prefs.getInt("topUpImageCredits", 0)

                android.util.Log.d(TAG, "║ User account credits: $accountCredits")
                android.util.Log.d(TAG, "║ Local credits: $localCredits")
                
                // Use maximum of both
                val mergedCredits = maxOf(accountCredits, localCredits)
                
                // Example: account 12 and local 5 merge to 12, which is written locally and then
                // to both remote nodes. Account 3 and local 8 merge to 8, which equals the local
                // value, so nothing is written and the account keeps 3.
                if (mergedCredits != localCredits) {
                    // Update local storage with merged credits
                    prefs.edit().putInt("topUpImageCredits", mergedCredits).apply()
                    android.util.Log.d(TAG, "║ ✅ Restored credits: $mergedCredits")
                    
                    // Sync merged credits to device and account
                    val deviceId = DeviceIdProvider.getDeviceId(context)

                    // The device node is written before the account node; if it fails, the account
                    // write is skipped, while local prefs already hold the merged value.
                    awaitTask(
                        com.google.firebase.database.FirebaseDatabase.getInstance()
                            .getReference("android_device_usage")
                            .child(deviceId)
                            .child("topUpImageCredits")
                            .setValue(mergedCredits)
                    )

                    awaitTask(
                        com.google.firebase.database.FirebaseDatabase.getInstance()
                            .getReference("user_credits")
                            .child(userId)
                            .child("topUpCredits")
                            .setValue(mergedCredits)
                    )
                    
                    android.util.Log.d(TAG, "║ ✅ Synced merged credits to Firebase")
                } else {
                    android.util.Log.d(TAG, "║ Credits already up to date")
                }
            } else {
                // No account credits - backup local credits
                val localCredits = getUsagePrefs(context).getInt("topUpImageCredits", 0)
                // Only a positive local balance creates the account node; a balance of 0 leaves
                // the account without one.
                if (localCredits > 0) {
                    val userCreditsData = hashMapOf(
                        "topUpCredits" to localCredits,
                        "lastUpdated" to com.google.firebase.database.ServerValue.TIMESTAMP
                    )
                    // updateChildren creates the user_credits node with topUpCredits and a server
                    // timestamp, so the next sync reads it through the merge branch.
                    awaitTask(
                        com.google.firebase.database.FirebaseDatabase.getInstance()
                            .getReference("user_credits")
                            .child(userId)
                            .updateChildren(userCreditsData)
                    )
                    android.util.Log.d(TAG, "║ ✅ Backed up local credits to user account: $localCredits")
                } else {
                    android.util.Log.d(TAG, "║ No credits to backup")
                }
            }
            android.util.Log.d(TAG, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        } catch (e: Exception) {
            // Any failed read or write lands here; local prefs keep whatever was written before
            // the failure.
            android.util.Log.e(TAG, "║ ❌ Failed to sync top-up credits from user account", e)
            android.util.Log.d(TAG, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        }
    }
}
