/*
 * Connects Unity's load and show requests for interstitial ads to the SDK and reports each outcome
 * back through Unity callbacks. Loading creates an ad, checks the cache for that ad unit and, if
 * no loaded ad is there, loads the new one with the bid response. Only a successful load stores
 * the ad in adCache, and showing reads that same cache. Every callback is posted to a Handler on
 * the looper of the thread that called load or show, so both must be called from a looper thread.
 */
package com.moloco.sdk.internal.unity_bridge.internal

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.internal.StabilityInferred
import cache.AdCache
import com.moloco.sdk.internal.unity_bridge.MolocoUnityLoadCallback
import com.moloco.sdk.internal.unity_bridge.MolocoUnityShowCallback
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.InterstitialAd
import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError

@StabilityInferred(parameters = 0)
internal class InterstitialBridge {
    /**
     * Holds loaded interstitials keyed by ad unit id; it belongs to this bridge instance, so show
     * only finds ads loaded through the same bridge.
     */
    private val adCache = AdCache()

    fun show(adUnitId: String, callback: MolocoUnityShowCallback) {
        // Created first so that a caller on a thread without a looper fails at once with an
        // exception, before any cache or SDK work.
        val handler = createHandler()

        // A missing entry gives null, while an entry that is not an interstitial makes this cast
        // throw.
        val cachedAd = adCache.get(adUnitId) as InterstitialAd?

        if (cachedAd?.isLoaded() == true) {
            cachedAd.show(InterstitialShowListener(handler, callback))
        } else {
            // A cached ad that is not loaded is destroyed before the failure is reported; with no
            // cached ad, only the failure is reported.
            cachedAd?.destroy()
            handler.post({ notifyShowFailed(callback, adUnitId) })
        }
    }

    fun load(mediationName: String, adUnitId: String, bidResponse: String, callback: MolocoUnityLoadCallback) {
        val handler = createHandler()

        val mediationInfo = MediationInfo(mediationName)
        // Creation completes asynchronously; the callback continues in onInterstitialCreated,
        // which either reports the creation error or moves on to loadAd.
        Moloco.createInterstitial(mediationInfo, adUnitId) { interstitialAd, adError ->
            onInterstitialCreated(handler, this, adUnitId, bidResponse, callback, interstitialAd, adError)
        }
    }

    private fun loadAd(
        ad: InterstitialAd,
        adUnitId: String,
        bidResponse: String,
        handler: Handler,
        callback: MolocoUnityLoadCallback
    ) {
        val cachedAd = adCache.get(adUnitId) as InterstitialAd?

        if (cachedAd != null) {
            // An already loaded ad for this unit takes priority: success is reported at once and
            // the newly created ad is not loaded.
            if (cachedAd.isLoaded()) {
                handler.post({ notifyLoadSuccess(callback, adUnitId) })
                return
            } else {
                cachedAd.destroy() // destroy ads in weird states
            }
        }

        // The listener is given the created ad itself, because that is the object it caches, not
        // the MolocoAd passed to onAdLoadSuccess.
        ad.load(bidResponse, InterstitialLoadListener(this, adUnitId, ad, handler, callback))
    }

    private fun createHandler(): Handler {
        val looper = Looper.myLooper()

        if (looper != null) {
            return Handler(looper)
        } else {
            throw RuntimeException("Can't create handler inside thread " +
                    Thread.currentThread() + " that has not called Looper.prepare()")
        }
    }

    companion object {
        private fun notifyLoadSuccess(callback: MolocoUnityLoadCallback, adUnitId: String) {
            callback.onAdLoadSuccess(adUnitId)
        }

        private fun notifyLoadFailed(callback: MolocoUnityLoadCallback, adUnitId: String, error: MolocoAdError.AdCreateError) {
            callback.onAdLoadFailed(adUnitId, error.toString())
        }

        private fun notifyShowFailed(callback: MolocoUnityShowCallback, adUnitId: String) {
            callback.onAdShowFailed(adUnitId, "Ad cannot be shown as it was not loaded")
        }

        private fun onInterstitialCreated(
            handler: Handler,
            bridge: InterstitialBridge,
            adUnitId: String,
            bidResponse: String,
            callback: MolocoUnityLoadCallback,
            interstitialAd: InterstitialAd?,
            adError: MolocoAdError.AdCreateError?
        ) {
            if (adError != null) {
                handler.post({ notifyLoadFailed(callback, adUnitId, adError) })
            } else {
                // A null adError is taken to mean creation succeeded, so interstitialAd must be
                // non-null here or this line throws.
                bridge.loadAd(interstitialAd!!, adUnitId, bidResponse, handler, callback)
            }
        }
    }

    // Listener to pass ad load status back to Unity
    private class InterstitialLoadListener(
        private val bridge: InterstitialBridge,
        private val adUnitId: String,
        private val interstitialAd: InterstitialAd,
        private val handler: Handler,
        private val callback: MolocoUnityLoadCallback
    ) : AdLoad.Listener {

        override fun onAdLoadSuccess(ad: MolocoAd) {
            // The ad is cached before success is posted, so a show call made after Unity hears of
            // the success finds it.
            bridge.adCache.put(adUnitId, interstitialAd)
            handler.post({ notifyLoadSuccess(callback, adUnitId) })
        }

        override fun onAdLoadFailed(error: MolocoAdError) {
            handler.post({ notifyLoadFailed(callback, adUnitId, error) })
        }

        companion object {
            private fun notifyLoadSuccess(callback: MolocoUnityLoadCallback, adUnitId: String) {
                callback.onAdLoadSuccess(adUnitId)
            }

            private fun notifyLoadFailed(callback: MolocoUnityLoadCallback, adUnitId: String, error: MolocoAdError) {
                callback.onAdLoadFailed(adUnitId, error.toString())
            }
        }
    }

    // Listener to pass ad show status back to Unity
    private class InterstitialShowListener(
        private val handler: Handler,
        private val callback: MolocoUnityShowCallback
    ) : InterstitialAdShowListener {

        override fun onAdShowSuccess(ad: MolocoAd) {
            handler.post({ notifyShowSuccess(callback, ad) })
        }

        override fun onAdShowFailed(error: MolocoAdError) {
            handler.post({ notifyShowFailed(callback, error) })
        }

        override fun onAdClicked(ad: MolocoAd) {
            handler.post({ notifyAdClicked(callback, ad) })
        }

        override fun onAdHidden(ad: MolocoAd) {
            handler.post({ notifyAdHidden(callback, ad) })
        }

        companion object {
            private fun notifyShowSuccess(callback: MolocoUnityShowCallback, ad: MolocoAd) {
                callback.onAdShowSuccess(ad.adUnitId)
            }

            private fun notifyShowFailed(callback: MolocoUnityShowCallback, error: MolocoAdError) {
                // Here the ad unit id comes from the error, whereas the other show callbacks read
                // it from the ad.
                callback.onAdShowFailed(error.adUnitId, error.toString())
            }

            private fun notifyAdClicked(callback: MolocoUnityShowCallback, ad: MolocoAd) {
                callback.onAdClicked(ad.adUnitId)
            }

            private fun notifyAdHidden(callback: MolocoUnityShowCallback, ad: MolocoAd) {
                callback.onAdHidden(ad.adUnitId)
            }
        }
    }
}
