// Plain stand-in for the Renlarix ad SDK's stability helper: a caught exception is logged.
package com.renlarix.sdk

import android.util.Log

object StabilityHelper {
    fun logException(message: String, e: Throwable) {
        Log.w("Renlarix", message, e)
    }
}
