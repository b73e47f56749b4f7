// Plain stand-in for the Facebook SDK's AppEventsLogger: purchases are logged locally and sent nowhere.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        // Only writes to logcat; the Facebook SDK records the purchase and sends it.
        Log.d("AppEventsLogger", "purchase " + purchaseAmount + " " + currency);
    }
}
