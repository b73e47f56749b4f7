// Plain stand-in for the Facebook SDK's in-app purchase helper (an analytics SDK).
package com.facebook.appevents.iap;

public final class InAppPurchaseUtils {
    public enum IAPProductType {
        INAPP,
        SUBS
    }
}
