package app.remote

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import android.widget.Toast

import androidx.core.content.ContextCompat

import appcheck.TokenResult
import appcontext.ContextHolder
import cachekey.KeyUpdater
import checks.NullChecks

import coil.disk.f_2
import coil.request.d_2

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import com.google.android.exoplayer2.offline.s
import com.google.android.exoplayer2.video.i
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.k0_2
import com.google.android.gms.common.api.internal.zabt
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.measurement.internal.zzic
import com.google.android.gms.measurement.internal.zzji
import com.google.android.gms.measurement.internal.zzjl
import com.google.android.gms.measurement.internal.zzlj
import com.google.android.gms.measurement.internal.zzpg
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.h_2
import com.norrania.gemmy.GlobalApplication
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigListener
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.RemoteConfigResponse
import com.norrania.gemmy.adapter.MediaPickerListener
import com.norrania.gemmy.adapter.PromptClickListener
import com.norrania.gemmy.ui.camera.CustomCameraFragment
import com.norrania.gemmy.ui.chat.ChatFragment
import com.norrania.gemmy.ui.chat.SavedChatFragment
import com.norrania.gemmy.ui.explore.ExploreFragment
import com.norrania.gemmy.ui.home.HomeFragment
import com.norrania.gemmy.ui.image.ImageChatFragment

import image.ByteReader
import inject.ServiceProvider

import loader.AssetFetcherSource
import loader.AssetLoader
import loader.DataLoader
import loader.LoaderCache
import loader.LoaderFactory
import loader.ViewRunnable

import measure.LogEventTask
import measure.NetworkCallback

import metadata.MetadataValue

import org.json.JSONException
import org.json.JSONObject

import provider.InstanceProvider

import registry.MapBuilder

import urlloader.UrlLoader

import java.io.IOException
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.ArrayDeque
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

/**
 * Shared callback and helper implementation; [kind] selects which behaviour
 * applies and [target] holds the object it works on.
 */
class TaggedDispatcher : ServiceProvider, d_2, i, zabt, RemoteConfigListener, DTBAdCallback,
    PromptClickListener, MediaPickerListener, LoaderFactory, AssetFetcherSource, NetworkCallback,
    ByteReader, KeyUpdater, Continuation<Any?, Any?> {
    /**
     * Fixed at construction. Each callback switches on it, and the first constructor also uses it
     * to decide what goes in target. Example: kind 9 sends onSuccess and logFetchError to the
     * prefetch branch, and any other value sends them to the MainActivity branch.
     */
    @JvmField
    val kind: Int

    /**
     * Each method casts this to the type it expects for the kind in use, so a null or wrong-typed
     * value fails at that cast rather than later.
     */
    @JvmField
    var target: Any? = null

    /**
     * Picks a default target for a bare kind. 16 gets an empty ArrayDeque, 20 a LoaderCache built
     * with 500L, 25 a nested dispatcher of kind 20 (so its own target is that cache), and 27 the
     * four-byte ByteBuffer that update writes ints into. Every other kind gets an empty HashSet.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            16 -> this.target = ArrayDeque<Any?>()
            20 -> this.target = LoaderCache(500L)
            25 -> this.target = TaggedDispatcher(20)
            27 -> this.target = ByteBuffer.allocate(4)
            else -> this.target = HashSet<Any?>()
        }
    }

    /**
     * Leaves target null, so it must be assigned before any method that casts it is called.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Stores value as is. It must match what the kind's branches cast to; for example, kind 9
     * needs a GlobalApplication for the prefetch onSuccess.
     */
    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.target = value
    }

    /**
     * Copies the builder's map into a new HashMap before wrapping it read-only, so later changes
     * to dataHolder.map do not show through target.
     */
    constructor(dataHolder: MapBuilder) {
        this.kind = 5
        this.target = Collections.unmodifiableMap(HashMap(dataHolder.map))
    }

    /**
     * Kind 17 wraps the context in a ContextHolder built with 0 as its second argument.
     */
    constructor(context: Context) {
        this.kind = 17
        val holder = ContextHolder(context, 0)
        this.target = holder
    }

    /**
     * Fills a storage metadata object from json. All five string fields start as default empty
     * values and the custom map as an empty default; then each field that is present and non-null
     * in json is replaced by a user-set value.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject, handle: h_2) {
        this.kind = 8
        val meta = com.google.firebase.storage.d_2()
        meta.a = MetadataValue.withDefault("")
        meta.b = MetadataValue.withDefault("")
        meta.c = MetadataValue.withDefault("")
        meta.d = MetadataValue.withDefault("")
        meta.e = MetadataValue.withDefault("")
        meta.f = MetadataValue.withDefault(Collections.EMPTY_MAP)
        this.target = meta

        json.optString("generation")
        json.optString("name")
        json.optString("bucket")
        json.optString("metageneration")
        json.optString("timeCreated")
        json.optString("updated")
        json.optLong("size")
        json.optString("md5Hash")

        // A missing or JSON-null metadata entry leaves f as the empty default map.
        if (json.has("metadata") && !json.isNull("metadata")) {
            val jsonObject = json.getJSONObject("metadata")
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val string = jsonObject.getString(key)
                // On the first key, the default empty map is swapped for a fresh user-set HashMap,
                // so later keys go into that map instead of Collections.EMPTY_MAP, which rejects
                // puts. Example: {"a":"1","b":"2"} creates the map at "a" and adds "b" to the same
                // map.
                if (!(meta.f as MetadataValue).userProvided) {
                    meta.f = MetadataValue.withUser(HashMap<Any?, Any?>())
                }
                ((meta.f as MetadataValue).value as MutableMap<Any?, Any?>)[key] = string
            }
        }

        // A field becomes user-set only when its key is present with a non-null value. A JSON null
        // keeps the empty default, just as a missing key does.
        getStringOrNull("contentType", json)?.let { meta.a = MetadataValue.withUser(it) }
        getStringOrNull("cacheControl", json)?.let { meta.b = MetadataValue.withUser(it) }
        getStringOrNull("contentDisposition", json)?.let { meta.c = MetadataValue.withUser(it) }
        getStringOrNull("contentEncoding", json)?.let { meta.d = MetadataValue.withUser(it) }
        getStringOrNull("contentLanguage", json)?.let { meta.e = MetadataValue.withUser(it) }
    }

    companion object {
        @Volatile
        @JvmField
        var sharedInstance: TaggedDispatcher? = null

        /**
         * Returns null both for a missing key and for an explicit JSON null, so callers cannot
         * tell the two apart. Any other value goes through getString.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun getStringOrNull(key: String, json: JSONObject): String? {
            if (json.has(key) && !json.isNull(key)) {
                return json.getString(key)
            }
            return null
        }

        /**
         * Accepts exactly one character. Null, empty and longer strings all map to UNINITIALIZED.
         * Example: "G" passes 'G' to zzjl.e, while "GG" yields UNINITIALIZED. The chosen status
         * becomes the target of a kind-21 dispatcher.
         */
        @JvmStatic
        fun ofCharCode(deviceWarning: String?): TaggedDispatcher {
            // TextUtils.isEmpty has already rejected null, so the !! here cannot throw.
            val status = if (!TextUtils.isEmpty(deviceWarning) && deviceWarning!!.length <= 1) {
                zzjl.e(deviceWarning[0])
            } else {
                zzji.UNINITIALIZED
            }
            return TaggedDispatcher(status, 21)
        }

    }

    override fun get(): Any? {
        val applicationContext =
            (this.target as InstanceProvider).get() as Context
        val packageName = applicationContext.packageName
        if (packageName != null) return packageName
        NullChecks.fail(
            "Cannot return null from a non-@Nullable @Provides method"
        )
        return null
    }

    /**
     * Hands the listener the current default display of the WindowManager held in target.
     */
    override fun d(listener: s) {
        listener.onDefaultDisplayChanged((this.target as WindowManager).defaultDisplay)
    }

    override fun b() {}

    /**
     * Kind 9 handles a prefetch result and treats target as GlobalApplication. Every other kind
     * treats target as MainActivity.
     */
    override fun onSuccess(o: Any?) {
        when (this.kind) {
            9 -> {
                val fetched = o as RemoteConfigResponse?
                if (fetched != null && fetched.configs != null && !fetched.configs!!.isEmpty()) {
                    GlobalApplication.remoteConfigs = fetched.configs
                    RemoteConfigLoader.saveConfigs(
                        (this.target as GlobalApplication).applicationContext,
                        fetched.configs
                    )
                    Log.d("RemoteConfig", "Prefetch: fetched from Firebase")
                }
            }

            else -> {
                // Unlike the prefetch branch, this one stores and saves an empty configs list too.
                // Only a null response or a null list is ignored.
                val fetched = o as RemoteConfigResponse?
                Log.d(
                    "FirebaseDataFetcher",
                    "Fetched Remote Config: $fetched"
                )
                if (fetched != null) {
                    val remoteConfigList = fetched.configs
                    if (remoteConfigList != null) {
                        val mainActivity = this.target as MainActivity
                        mainActivity.remoteConfig = remoteConfigList
                        RemoteConfigLoader.saveConfigs(
                            mainActivity.applicationContext,
                            remoteConfigList
                        )
                        // Only the first entry drives the logged values. With an empty list it is
                        // null, every field logs as null, and mediation falls back to "unknown".
                        val remoteConfigData =
                            remoteConfigList.firstOrNull()
                        val mediation =
                            remoteConfigData?.mediation ?: "unknown"
                        Log.d("REMOTE", "Remote Config (fetched): mediation = $mediation")
                        mediation.equals("admob")
                        val weights =
                            remoteConfigData?.paywallWeights
                        if (weights != null) {
                            Log.d(
                                "REMOTE",
                                "Paywall Weights (fetched): $weights"
                            )
                        }
                        val variableAWeights =
                            remoteConfigData?.variableWeights
                        if (variableAWeights != null) {
                            // Looks up the p1 entry and then its "a" weight. Either key being
                            // missing logs null instead of failing.
                            val p1Weights = variableAWeights["p1"]
                            Log.d(
                                "REMOTE",
                                "Variable A Weights for p1: ${p1Weights?.get("a")}"
                            )
                        }
                        val geminiModel =
                            remoteConfigData?.modelName
                        val imageModel =
                            remoteConfigData?.imageModel
                        Log.d("REMOTE", "Gemini Model (fetched): $geminiModel")
                        Log.d("REMOTE", "Image Model (fetched): $imageModel")
                        Log.d(
                            "REMOTE",
                            "Excluded Languages (fetched): ${remoteConfigData?.excludedLanguages}"
                        )
                        Log.d(
                            "REMOTE",
                            "Image Safety Block Level (fetched): ${remoteConfigData?.imageSafetyBlockLevel}"
                        )
                        // Logs one line per product entry. A null priceScores map logs nothing.
                        remoteConfigData?.priceScores?.forEach { (productId, pricePreferenceScore) ->
                            Log.d(
                                "REMOTE",
                                "Price Scores (fetched): set ${productId} → ${pricePreferenceScore}"
                            )
                        }
                        // The static cache is written last, after the activity field and the saved
                        // copy.
                        RemoteConfigLoader.cachedConfigs = remoteConfigList
                    }
                }
            }
        }
    }

    /**
     * Kind 28 adds an App Check token to the URI in target. Any other kind turns a reCAPTCHA token
     * task into the wrapper's result.
     */
    override fun then(task: Task<Any?>): Any? {
        when (this.kind) {
            28 -> {
                val buildUpon = (this.target as Uri).buildUpon()
                // A failed task still returns the URI, only without the fac fragment, so callers
                // always receive a usable Uri.
                if (task.isSuccessful()) {
                    val firebaseAppCheckTokenResult =
                        task.getResult() as TokenResult
                    val error = firebaseAppCheckTokenResult.error
                    if (error != null) {
                        Log.w(
                            "GenericIdpActivity",
                            "Error getting App Check token; using placeholder token instead. Error: " + error
                        )
                    }
                    // Replaces any fragment the URI already had with fac= followed by the token. A
                    // token result that carries an error still supplies its token here.
                    buildUpon.fragment("fac=" + firebaseAppCheckTokenResult.token)
                } else {
                    Log.e(
                        "GenericIdpActivity",
                        "Unexpected error getting App Check token: " + task.getException()?.message
                    )
                }
                return buildUpon.build()
            }

            else -> {
                // Both outcomes pass through wrapper.o: the fetched string on success, and the
                // literal NO_RECAPTCHA on failure. The task's exception is logged, not rethrown.
                val wrapper = this.target as com.bumptech.glide.d_2
                if (task.isSuccessful()) {
                    return wrapper.o(
                        task.getResult() as String?
                    )
                }
                val exception =
                    task.getException()
                // Preconditions.checkNotNull throws if a failed task reports no exception.
                Preconditions.checkNotNull(exception)
                Log.e(
                    "RecaptchaCallWrapper",
                    "Failed to get Recaptcha token, error - " + exception?.message + "\n\n Failing open with a fake token."
                )
                return wrapper.o("NO_RECAPTCHA")
            }
        }
    }

    /**
     * Kind 11 serves ChatFragment and any other kind HomeFragment. Both attach the bid response as
     * a local extra under amazon_ad_response before loading the ad view, so the extra is in place
     * when the load starts.
     */
    override fun onSuccess(response: DTBAdResponse) {
        when (this.kind) {
            11 -> {
                Log.d("Amazon", "Amazon ad success")
                val fragment = this.target as ChatFragment
                fragment.maxAdView.setLocalExtraParameter("amazon_ad_response", response)
                fragment.maxAdView.loadAd()
            }

            else -> {
                Log.d("Amazon", "Amazon ad success")
                val fragment = this.target as HomeFragment
                fragment.maxAdView.setLocalExtraParameter("amazon_ad_response", response)
                fragment.maxAdView.loadAd()
            }
        }
    }

    /**
     * On a bid error the ad view still loads, carrying the error under amazon_ad_error instead of
     * a response.
     */
    override fun onFailure(e: AdError) {
        when (this.kind) {
            11 -> {
                Log.d("Amazon", "Amazon ad error")
                val fragment = this.target as ChatFragment
                fragment.maxAdView.setLocalExtraParameter("amazon_ad_error", e)
                fragment.maxAdView.loadAd()
            }

            else -> {
                Log.d("Amazon", "Amazon ad error")
                val fragment = this.target as HomeFragment
                fragment.maxAdView.setLocalExtraParameter("amazon_ad_error", e)
                fragment.maxAdView.loadAd()
            }
        }
    }

    /**
     * Kind 12 targets SavedChatFragment with a cap of two images; any other kind targets
     * ImageChatFragment with a cap of six. The picker is hidden first in both cases, even when the
     * image is then refused.
     */
    override fun onImageSelected(uri: Uri) {
        when (this.kind) {
            12 -> {
                val fragment = this.target as SavedChatFragment
                fragment.hideMediaPicker()
                val selectedImages = fragment.selectedImages
                // The check runs before adding. With 2 already selected, a third is refused with a
                // toast; with 1 selected, the uri is added and actionResult runs.
                if (selectedImages.size >= 2) {
                    // A detached fragment has no context, so the refusal is silent in that case.
                    val context = fragment.context
                    if (context != null) {
                        Toast.makeText(
                            context,
                            fragment.getString(R.string.max_2_photos_allowed),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    selectedImages.add(uri)
                    fragment.actionResult()
                }
            }

            else -> {
                val fragment = this.target as ImageChatFragment
                fragment.hideMediaPicker()
                val stagedImagesAdapter = fragment.stagedImagesAdapter
                val arrayList = stagedImagesAdapter.images
                // The count comes from the adapter's images. With 6 staged, a seventh is refused;
                // with 5, the uri is added as a one-element list.
                if (arrayList.size >= 6) {
                    val context2 = fragment.context
                    if (context2 != null) {
                        Toast.makeText(
                            context2,
                            fragment.getString(R.string.max_6_photos_allowed),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    fragment.addStagedImages(listOf(uri))
                }
            }
        }
    }

    /**
     * Kind 12 always goes through storagePermissionLauncher after marking the document launcher
     * shown. The other kind checks the permission first.
     */
    override fun requestCameraPermission() {
        when (this.kind) {
            12 -> {
                val fragment = this.target as SavedChatFragment
                fragment.hideMediaPicker()
                // Marked before the launch, so the flag is set whatever the outcome of the
                // request.
                fragment.markDocumentLauncherShown()
                fragment.storagePermissionLauncher
                    .launch(Manifest.permission.CAMERA)
            }

            else -> {
                val fragment = this.target as ImageChatFragment
                fragment.hideMediaPicker()
                // The camera fragment opens directly only when the check returns PERMISSION_GRANTED.
                // Otherwise the permission launcher is used.
                if (ContextCompat.checkSelfPermission(
                        fragment.requireContext(),
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Shown on the parent fragment manager under the tag CustomCameraFragment.
                    CustomCameraFragment()
                        .show(
                            fragment.parentFragmentManager,
                            "CustomCameraFragment"
                        )
                } else {
                    fragment.permissionLauncher
                        .launch(Manifest.permission.CAMERA)
                }
            }
        }
    }

    /**
     * Passes the prompt's dialogs together with the prompt itself to the ExploreFragment in
     * target. There is no kind check, so any dispatcher that receives this call must hold an
     * ExploreFragment.
     */
    override fun onPromptLoaded(boxe: com.norrania.gemmy.data.PromptBoxe) {
        val dialogs =
            boxe.dialogs
        (this.target as ExploreFragment).showPromptDialog(dialogs, boxe)
    }

    /**
     * Uses the same kind split as onSuccess. Kind 9 logs under RemoteConfig as a prefetch failure;
     * anything else logs under FirebaseDataFetcher.
     */
    override fun logFetchError(message: String) {
        when (this.kind) {
            9 -> Log.e("RemoteConfig", "Prefetch failed: $message")
            else -> Log.e("FirebaseDataFetcher", "Error fetching remote config: $message")
        }
    }

    /**
     * Kind 19 builds an AssetLoader on the AssetManager in target, with this dispatcher as its
     * fetcher source. Any other kind passes the nested dispatcher in target to UrlLoader, which is
     * the target the kind-25 constructor sets up.
     */
    override fun createLoader(factory: ViewRunnable): DataLoader {
        return when (kind) {
            19 -> AssetLoader(
                (this.target as AssetManager),
                this
            )

            else -> UrlLoader(((this.target as TaggedDispatcher)))
        }
    }

    /**
     * Builds a new fetcher for each path from the manager argument, not from target.
     */
    override fun createAssetFetcher(manager: AssetManager, assetPath: String): com.bumptech.glide.load.data.d_2 {
        return com.bumptech.glide.load.data.j(manager, assetPath, 1)
    }

    /**
     * Passes status, error and response to zzic.i on target; name and map are not passed on.
     */
    override fun onLoadError(name: String, status: Int, e: Throwable?, response: ByteArray?, map: Map<*, *>?) {
        (target as zzic).i(status, e, response)
    }

    // Writes the integer value into the shared 4-byte buffer and feeds it to the digest.
    override fun update(keyBytes: ByteArray, value: Any?, digest: MessageDigest) {
        // A null value returns before the key is digested. A non-Int value fails this cast.
        val integer = value as Int? ?: return
        digest.update(keyBytes)
        val buffer = this.target as ByteBuffer
        // One buffer serves every call on this dispatcher, so the position reset, write and array
        // read run under its monitor. Without the lock, two threads could interleave and digest
        // each other's bytes.
        synchronized(buffer) {
            (buffer as Buffer).position(0)
            digest.update(buffer.putInt(integer).array())
        }
    }

    @Throws(IOException::class)
    override fun readUnsignedShort(): Int {
        // Big-endian: the first byte read becomes the high byte. Example: bytes 0x12 then 0x34
        // give 0x1234, which is 4660. Since readByte yields 0..255 or throws at end of stream, the
        // result stays within 0..65535.
        val high: Int = readByte().toInt()
        val low: Int = readByte().toInt()
        return high shl 8 or low
    }

    /**
     * Builds a new metadata object that points at the same MetadataValue instances as target's,
     * including the f map. The defaults set first are all overwritten by these assignments.
     */
    fun copyMetadata(): com.google.firebase.storage.d_2 {
        val source = this.target as com.google.firebase.storage.d_2
        val copy = com.google.firebase.storage.d_2()
        copy.a = MetadataValue.withDefault("")
        copy.b = MetadataValue.withDefault("")
        copy.c = MetadataValue.withDefault("")
        copy.d = MetadataValue.withDefault("")
        copy.e = MetadataValue.withDefault("")
        copy.f = MetadataValue.withDefault(Collections.EMPTY_MAP)
        Preconditions.checkNotNull(source)
        copy.a = source.a
        copy.b = source.b
        copy.c = source.c
        copy.d = source.d
        copy.e = source.e
        copy.f = source.f
        return copy
    }

    // Falls back to reading single bytes when the stream skips nothing.
    @Throws(IOException::class)
    override fun skip(l: Long): Long {
        var j = l
        val inputStream = this.target as InputStream
        // A negative count skips nothing and returns 0.
        if (j >= 0) {
            var remaining: Long = j
            while (remaining > 0) {
                var skip = inputStream.skip(remaining)
                // skip may return 0 before the end of the stream. A single read tells the two
                // cases apart: -1 stops the loop, and otherwise that one byte counts as skipped.
                if (skip <= 0) {
                    if (inputStream.read() == -1) {
                        break
                    }
                    skip = 1
                }
                remaining -= skip
            }
            // Returns the number of bytes actually skipped. Example: asking for 10 on a stream
            // with 4 bytes left ends with remaining at 6 and returns 4.
            j -= remaining
        } else {
            j = 0
        }
        return j
    }

    @Throws(IOException::class)
    override fun readByte(): Short {
        // read returns 0..255 or -1, so the Short is never negative. The end of the stream throws
        // EndOfFileException instead of returning -1.
        val read: Int = (this.target as InputStream).read()
        if (read != -1) {
            return read.toShort()
        }
        throw DefaultImageHeaderParser.Reader.EndOfFileException()
    }

    /**
     * With m locked throughout, merges the hint into the bundle in i. It adopts the hint when i is
     * null and keeps i unchanged when the hint is null. It then sets j to RESULT_SUCCESS and calls
     * l().
     */
    override fun l(connectionHint: Bundle?) {
        val googleApiClient = this.target as k0_2
        googleApiClient.m.lock()
        try {
            val bundle = googleApiClient.i
            if (bundle == null) {
                googleApiClient.i = connectionHint
            } else if (connectionHint != null) {
                bundle.putAll(connectionHint)
            }
            googleApiClient.j = ConnectionResult.RESULT_SUCCESS
            googleApiClient.l()
        } finally {
            googleApiClient.m.unlock()
        }
    }

    /**
     * If l is false and k is non-null with p() true, this sets l, forwards the cause to
     * e.onConnectionSuspended and returns early. Otherwise it clears l, passes cause and flag to
     * b.i, and resets k and j to null. Example: a first call with k.p() true takes the early path;
     * a second call while l is still true goes to b.i. The finally block unlocks the same lock
     * taken at the start.
     */
    override fun i(cause: Int, flag: Boolean) {
        val googleApiClient = this.target as k0_2
        val reentrantLock = googleApiClient.m
        googleApiClient.m.lock()
        try {
            var succeeded = false
            val resolveApiAvailabilityResponse = googleApiClient.k
            if (!googleApiClient.l) {
                if (resolveApiAvailabilityResponse != null && resolveApiAvailabilityResponse.p()) {
                    succeeded = true
                }
                if (succeeded) {
                    googleApiClient.l = true
                    googleApiClient.e.onConnectionSuspended(cause)
                    return
                }
            }
            googleApiClient.l = false
            googleApiClient.b.i(cause, flag)
            googleApiClient.k = null
            googleApiClient.j = null
        } finally {
            reentrantLock.unlock()
        }
    }

    /**
     * Stores the result in j and calls l() under the same lock as the connected path.
     */
    override fun p(result: ConnectionResult) {
        val googleApiClient = this.target as k0_2
        googleApiClient.m.lock()
        try {
            googleApiClient.j = result
            googleApiClient.l()
        } finally {
            googleApiClient.m.unlock()
        }
    }

    @Throws(
        IOException::class
    )
    /**
     * Loops because one read may return fewer bytes than asked for; it stops at length or at the
     * end of the stream. Example: length 8 with reads of 5 then -1 returns 5. Only an end of
     * stream before any byte throws, and a length of 0 returns 0 without reading.
     */
    override fun readFully(buffer: ByteArray, length: Int): Int {
        var num = 0
        var read = 0
        do {
            if (num >= length) {
                break
            }
            read = (this.target as InputStream).read(buffer, num, length - num)
            if (read == -1) {
                break
            }
            num += read
        } while (true)
        if (num == 0 && read == -1) {
            throw DefaultImageHeaderParser.Reader.EndOfFileException()
        }
        return num
    }

    /**
     * Calls editor.b(true) and then looks up the entry's key through cache.c. A non-null result is
     * wrapped in h_2; a null lookup returns null.
     */
    @Throws(IOException::class)
    fun openCacheEntry(): coil.disk.h_2? {
        val editor = this.target as coil.disk.b_2
        val cache = editor.d as f_2
        // Both calls run under the cache's monitor, so another thread that also synchronizes on
        // cache cannot change the entry between them.
        val snapshot = synchronized(cache) {
            editor.b(true)
            val entry = editor.b as coil.disk.c_2
            cache.c(
                entry.a
            )
        }
        return if (snapshot != null) coil.disk.h_2(
            snapshot
        ) else null
    }

    /**
     * Kind 23 logs only when appId is empty, as an _err event with origin auto and the current
     * time. A non-empty appId goes to throwIllegalState with the client-side message.
     */
    fun logEvent(bundle: Bundle?, appId: String?, eventName: String?) {
        when (this.kind) {
            23 -> {
                val eventLogger = this.target as zzlj
                if (TextUtils.isEmpty(appId)) {
                    eventLogger.y("auto", "_err", bundle, true, true, System.currentTimeMillis())
                } else {
                    okhttp3.Exceptions.throwIllegalState(
                        "Unexpected call on client side"
                    )
                }
            }

            else -> {
                val measurement = this.target as zzpg
                // The other kinds handle appId the opposite way. An empty appId is only reported,
                // with the event name, and only when measurement.l is non-null. A non-empty appId
                // schedules a LogEventTask through measurement.c().C.
                if (TextUtils.isEmpty(appId)) {
                    val client = measurement.l
                    if (client != null) {
                        val logger = client.f
                        zzic.m(logger)
                        logger.g.b(
                            "AppId not known when logging event",
                            eventName
                        )
                    }
                } else {
                    measurement.c().C(LogEventTask(this, appId, eventName, bundle))
                }
            }
        }
    }

}
