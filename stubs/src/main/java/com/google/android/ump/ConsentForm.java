// Plain stand-in for com.google.android.ump.ConsentForm.
package com.google.android.ump;

/**
 * Lacks the library's show(activity, listener) method.
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
