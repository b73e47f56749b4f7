/*
 * Handles the closing of the consent form. It stops if HomeFragment is no longer attached and logs
 * any form error. When consent allows ads, it starts the Mobile Ads SDK once, in the fragment's
 * lifecycle scope on the IO dispatcher.
 */
package com.norrania.gemmy.ui.home

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConsentDismissHandler(private val fragment: HomeFragment) : ConsentForm.OnConsentFormDismissedListener {
    override fun onConsentFormDismissed(formErr: FormError?) {
        if (!fragment.isAdded || fragment.activity == null) {
            Log.w("CMP", "Fragment detached during/after consent form display.")
            return
        }
        // A form error is only logged; the consent check below still runs, so ads can start if
        // stored consent already allows them.
        if (formErr != null) {
            Log.w("CMP", "LoadAndShowError: ${formErr.errorCode}: ${formErr.message}")
        }

        if (fragment.consentInformation.canRequestAds()) {
            val appCtx = fragment.requireActivity().applicationContext ?: run {
                Log.e("CMP", "Application context was null, cannot init ads.")
                return
            }
            // getAndSet(true) returns the old value and sets the flag in one step, so only the
            // first caller launches initialization.
            if (!fragment.mobileAdsInitialized.getAndSet(true)) {
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    initializeMobileAdsSdk(appCtx, fragment)
                }
            }
        }
    }
}
