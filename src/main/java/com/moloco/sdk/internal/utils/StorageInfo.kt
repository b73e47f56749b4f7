/*
 * Disk space figures in bytes, with a derived used percentage.
 */
package com.moloco.sdk.internal.utils

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
internal data class StorageInfo(
    val availableBytes: Long,
    val totalBytes: Long
) {
    companion object {
        private const val PERCENT_MAX = 100
    }

    val usedPercent: Int?
        get() {
            // Null when the total is not positive, avoiding division by zero; for example, 200
            // total and 50 available give 150*100/200 = 75.
            return if (totalBytes <= 0L) null
            else ((totalBytes - availableBytes) * PERCENT_MAX / totalBytes).toInt()
        }
}
