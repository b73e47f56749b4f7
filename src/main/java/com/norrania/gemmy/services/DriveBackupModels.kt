/*
 * Gson shapes of a backup's contents (chats, their messages, metadata), the result of a restore,
 * and the typed error that Drive backup code throws.
 */
package com.norrania.gemmy.services

/** One chat as written to chats.json in the backup ZIP; image paths are file names only. */
data class BackupChat(
    val id: Long,
    val title: String,
    val createdAt: Long?,
    val chatType: String?,
    val messages: List<BackupMessage>
)

/**
 * One message inside BackupChat.messages. chatId repeats the chat's id, and fields such as
 * sourcesJson and extraImagePaths stay as strings exactly as stored.
 */
data class BackupMessage(
    val id: Long,
    val chatId: Long,
    val text: String,
    val imagePath1: String?,
    val imagePath2: String?,
    val pdfName: String?,
    val isSentByUser: Boolean,
    val isHidden: Boolean,
    val isTextHidden: Boolean,
    val sourcesJson: String?,
    val modelLabel: String?,
    val extraImagePaths: String?
)

/** backup_meta.json: which app and database version wrote the backup, and when. */
data class BackupMeta(
    val appVersionCode: Int,
    val appVersionName: String,
    val databaseVersion: Int,
    val timestamp: Long
)

/** How many backed-up chats a restore added, and how many it skipped as already present. */
data class RestoreResult(val restored: Int, val skipped: Int)

/**
 * BackupWorker acts on these values: PERMISSION_REVOKED stops the work for good, while GENERIC and
 * QUOTA_EXCEEDED lead to a retry.
 */
enum class DriveErrorType { GENERIC, PERMISSION_REVOKED, QUOTA_EXCEEDED }

/**
 * Carries a DriveErrorType, so callers can branch on type rather than on the message text.
 */
class DriveBackupException(
    val type: DriveErrorType,
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
