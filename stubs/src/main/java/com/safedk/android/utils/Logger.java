// Plain stand-in for com.safedk.android.utils.Logger: writes to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String tag, String message) { Log.d(tag, message); }

    public static void d(String message) { Log.d("SafeDK", message); }
}
