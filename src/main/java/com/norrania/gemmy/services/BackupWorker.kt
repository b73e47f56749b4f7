/*
 * A WorkManager coroutine job that checks the auto-backup switch and then turns the result of
 * DriveBackupService.performBackup into a WorkManager Result.
 */
package com.norrania.gemmy.services

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** Runs one Drive backup while auto-backup is on; lost permission ends the work, other errors retry. */
class BackupWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // When auto-backup is off, the run reports success, so WorkManager neither retries it nor
        // marks it failed.
        if (!DriveBackupService.isAutoBackupEnabled(applicationContext)) return Result.success()
        // Only a DriveBackupException typed PERMISSION_REVOKED gives Result.failure(), which ends
        // this work request for good. Every other throwable, QUOTA_EXCEEDED included, gives
        // Result.retry(), so WorkManager runs the job again after its backoff.
        return DriveBackupService.performBackup(applicationContext).fold(
            onSuccess = { Result.success() },
            onFailure = { e ->
                if ((e as? DriveBackupException)?.type == DriveErrorType.PERMISSION_REVOKED) Result.failure() else Result.retry()
            }
        )
    }
}
