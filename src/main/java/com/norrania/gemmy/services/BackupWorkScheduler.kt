/*
 * Reads the backup interval and enqueues BackupWorker as unique periodic work that runs only with
 * a network connection.
 */
package com.norrania.gemmy.services

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Schedules the periodic Drive backup every backup_frequency days (1 = daily, 7 = weekly), as the
 * unique work that sign-out cancels by name.
 */
object BackupWorkScheduler {
    const val WORK_NAME = "gemmy_periodic_backup"

    fun schedule(context: Context) {
        // Defaults to 1 day when nothing is saved, and is read again on every schedule call.
        val days = context.getSharedPreferences("backup_prefs", Context.MODE_PRIVATE)
            .getInt("backup_frequency", 1).toLong()
        val request = PeriodicWorkRequest.Builder(BackupWorker::class.java, days, TimeUnit.DAYS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // UPDATE keeps a job already queued under this name and applies the new interval to it
        // instead of adding a second job, so calling schedule again after a settings change is
        // enough.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request)
    }
}
