// Plain stand-in for the Facebook SDK's crash shield: no object is ever marked as crashing, and a caught
// throwable is only logged.
package com.facebook.internal.instrument.crashshield;

import android.util.Log;

public final class CrashShieldHandler {
    private CrashShieldHandler() {
    }

    /**
     * Always false here; the SDK reports objects that have crashed before.
     */
    public static boolean isObjectCrashing(Object o) {
        return false;
    }

    public static void handleThrowable(Throwable e, Object o) {
        Log.w("CrashShieldHandler", "caught in " + o, e);
    }
}
