/*
 * Backs up the local chat database to a single zip in the Drive app-data space and merges such a
 * backup back in. A backup builds a Drive client from the last signed-in Google account, writes a
 * zip into the cache directory, uploads it, then deletes every other file with the same name. A
 * zip holds a metadata entry, chats JSON with image paths reduced to bare filenames, and the image
 * files. A restore downloads the newest file of that name, extracts the images into chat_images,
 * and inserts the chats that don't match an existing one. Both passes run on the IO dispatcher,
 * convert failures through handleDriveError, and return a Result; the "backup_prefs" preferences
 * hold the last backup time and the auto-backup flag.
 */
package com.norrania.gemmy.services

import android.accounts.Account
import android.content.Context
import android.util.Log
import app.chats.ChatDatabaseHelper
import app.chats.insertMessage
import app.latex.GroundingSourcesJson
import com.norrania.gemmy.api.gemini.RegionSelector
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Encapsulates all Google Drive backup/restore logic.
 * Uses the Google Drive API with appDataFolder scope to store
 * an invisible backup file that cannot be accessed via Drive UI.
 */
object DriveBackupService {

    // ─── Constants ──────────────────────────────────────────────────
    private const val BACKUP_FILE_NAME = "gemmy_backup.zip"
    /**
     * The same scope string is used to request the OAuth credential and to build the Scope that
     * hasDriveAppDataScope checks, so the two always agree.
     */
    private const val DRIVE_APPDATA_SCOPE_URL = "https://www.googleapis.com/auth/drive.appdata"
    private val DRIVE_APPDATA_SCOPE = Scope(DRIVE_APPDATA_SCOPE_URL)

    /**
     * One Gson instance serves both the backup metadata and chat list on write and the chat list
     * on read during restore.
     */
    private val gson = Gson()

    // ─── Scope Check ────────────────────────────────────────────────
    /**
     * Returns true if the user's current Google Sign-In account
     * has the Drive appDataFolder scope granted.
     */
    fun hasDriveAppDataScope(context: Context): Boolean {
        // Without a signed-in account this answers false at once, without contacting Drive.
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: return false
        return GoogleSignIn.hasPermissions(account, DRIVE_APPDATA_SCOPE)
    }

    // ─── Drive Service Builder ──────────────────────────────────────
    private fun buildDriveService(context: Context): Drive? {
        // A null return means no signed-in account or no email on it; each caller decides what
        // that means.
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: return null
        val email = account.email ?: return null

        val credential = GoogleAccountCredential.usingOAuth2(
            context,
            Collections.singleton(DRIVE_APPDATA_SCOPE_URL)
        )
        // The credential is tied to the account by its email and the "com.google" account type,
        // and it only requests the app-data scope.
        credential.selectedAccount = Account(email, "com.google")

        return Drive.Builder(
            NetHttpTransport(),
            GsonFactory.getDefaultInstance(),
            credential
        )
            .setApplicationName("Gemmy")
            .apply { System.getProperty(RegionSelector.BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() }?.let { setRootUrl("${it.trimEnd('/')}/") } }
            .build()
    }

    // ─── Backup ─────────────────────────────────────────────────────
    /**
     * Creates a backup of all chats + images and uploads to Google Drive.
     * Uses appDataFolder so the file is invisible to the user in Drive UI.
     */
    suspend fun performBackup(context: Context): Result<Unit> = withContext(Dispatchers.IO) {
        // handleDriveError throws on every path, so runCatching turns any failure into a failed
        // Result that carries a DriveBackupException.
        runCatching {
            try {
                // With no usable account the block ends here and the Result is still a success,
                // with nothing uploaded and no timestamp saved.
                val drive = buildDriveService(context) ?: return@runCatching

                // The zip is built from the database before any network call, and the timestamp
                // below is saved only after the upload returns.
                val zipFile = createBackupZip(context)
                uploadBackup(drive, zipFile)

                // Save last backup timestamp
                context.getSharedPreferences("backup_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("last_backup_timestamp", System.currentTimeMillis())
                    .apply()

                Log.d("DriveBackupService", "Backup completed successfully")
            } catch (e: Exception) {
                handleDriveError(e)
            }
        }
    }

    // ─── Restore ────────────────────────────────────────────────────
    /**
     * Downloads the latest backup from Google Drive and restores chats.
     * Existing chats and images are preserved — only new data is added.
     *
     * @return Result wrapping a RestoreResult with counts of restored and skipped chats
     */
    suspend fun performRestore(context: Context): Result<RestoreResult> = withContext(Dispatchers.IO) {
        // As in backup, every failure ends as a failed Result that wraps a DriveBackupException.
        runCatching {
            try {
                // Unlike backup, a missing Drive client is an error here, and handleDriveError
                // passes it on unchanged as GENERIC.
                val drive = buildDriveService(context)
                    ?: throw DriveBackupException(DriveErrorType.GENERIC, "Drive not accessible")

                // Download the latest backup ZIP
                val zipFile = downloadLatestBackup(drive, context)
                    ?: return@runCatching RestoreResult(0, 0)

                // Extract and restore
                restoreBackup(context, zipFile)
            } catch (e: Exception) {
                handleDriveError(e)
                throw e
            }
        }
    }

    // ─── ZIP Creation ───────────────────────────────────────────────
    /**
     * Creates a ZIP file containing:
     * - backup_meta.json: version info
     * - chats.json: all chat data with messages
     * - images/: all referenced image files
     */
    private fun createBackupZip(context: Context): File {
        // The helper is closed in the finally block whether listing chats or writing the zip
        // succeeds or throws.
        val dbHelper = ChatDatabaseHelper(context)
        try {
            val chats = dbHelper.listChats()

            // Build backup data
            val backupChats = chats.map { chat ->
                BackupChat(
                    id = chat.id,
                    title = chat.title,
                    createdAt = chat.createdAt,
                    chatType = chat.chatType,
                    messages = chat.messages.map { msg ->
                        // Convert absolute paths to just filenames for portability
                        val extraFilenames = msg.extraImagePaths?.let { json ->
                            try {
                                // A JSON array of absolute paths becomes an array of names, e.g.
                                // ["/a/b/x.jpg"] becomes ["x.jpg"]; text that does not parse is
                                // stored unchanged.
                                val arr = JSONArray(json)
                                val names = JSONArray()
                                for (i in 0 until arr.length()) {
                                    names.put(File(arr.getString(i)).name)
                                }
                                names.toString()
                            } catch (_: Exception) { json }
                        }
                        BackupMessage(
                            id = msg.id,
                            chatId = msg.chatId,
                            text = msg.text,
                            imagePath1 = msg.imagePath1?.let { File(it).name },
                            imagePath2 = msg.imagePath2?.let { File(it).name },
                            pdfName = msg.pdfName,
                            isSentByUser = msg.isSentByUser,
                            isHidden = msg.isHidden,
                            isTextHidden = msg.isTextHidden,
                            sourcesJson = msg.groundingSources?.let {
                                // Grounding sources are stored as a JSON string and are passed
                                // back to insertMessage as that string on restore.
                                GroundingSourcesJson.toJson(it)
                            },
                            modelLabel = msg.modelLabel,
                            extraImagePaths = extraFilenames
                        )
                    }
                )
            }

            // The zip has a fixed name in the cache directory, so each backup overwrites the
            // previous local one.
            val backupFile = File(context.cacheDir, BACKUP_FILE_NAME)

            ZipOutputStream(BufferedOutputStream(FileOutputStream(backupFile))).use { zos ->
                // 1) backup_meta.json
                val meta = BackupMeta(
                    appVersionCode = 110,
                    appVersionName = "4.5.2",
                    databaseVersion = 10,
                    timestamp = System.currentTimeMillis()
                )
                // Entries are written as metadata, chats.json, then images/; restore reads only
                // chats.json and images/ and ignores the metadata.
                zos.putNextEntry(ZipEntry("backup_meta.json"))
                zos.write(gson.toJson(meta).toByteArray(Charsets.UTF_8))
                zos.closeEntry()

                // 2) chats.json
                zos.putNextEntry(ZipEntry("chats.json"))
                zos.write(gson.toJson(backupChats).toByteArray(Charsets.UTF_8))
                zos.closeEntry()

                // 3) images/
                val addedImageFilenames = mutableSetOf<String>()
                for (chat in chats) {
                    for (msg in chat.messages) {
                        val imagePaths = mutableListOf<String>()
                        msg.imagePath1?.let { imagePaths.add(it) }
                        msg.imagePath2?.let { imagePaths.add(it) }
                        // A malformed extra-images value adds no paths here, though it is still
                        // copied as is into chats.json above.
                        msg.extraImagePaths?.let { json ->
                            try {
                                val arr = JSONArray(json)
                                for (i in 0 until arr.length()) {
                                    imagePaths.add(arr.getString(i))
                                }
                            } catch (_: Exception) { }
                        }

                        for (path in imagePaths) {
                            val file = File(path)
                            val filename = file.name
                            // Missing files are left out, and on restore their names resolve to no
                            // path.
                            if (file.exists() && filename !in addedImageFilenames) {
                                zos.putNextEntry(ZipEntry("images/$filename"))
                                file.inputStream().use { it.copyTo(zos) }
                                zos.closeEntry()
                                addedImageFilenames.add(filename)
                            }
                        }
                    }
                }
            }

            Log.d("DriveBackupService", "Created backup ZIP: ${backupFile.length()} bytes, ${chats.size} chats")
            return backupFile
        } finally {
            dbHelper.close()
        }
    }

    // ─── Upload ─────────────────────────────────────────────────────
    /**
     * Uploads the ZIP file as a new file in Google Drive's appDataFolder,
     * then removes any older backups with the same name.
     */
    private fun uploadBackup(drive: Drive, zipFile: File) {
        // Setting the parent to appDataFolder places the file in the app's hidden data space
        // rather than the user's visible Drive.
        val fileMetadata = com.google.api.services.drive.model.File().apply {
            name = BACKUP_FILE_NAME
            parents = listOf("appDataFolder")
        }

        val mediaContent = FileContent("application/zip", zipFile)

        // Only id and size are requested; the id is what keeps the new file out of the cleanup
        // below.
        val uploadedFile = drive.files().create(fileMetadata, mediaContent)
            .setFields("id, size")
            .execute()

        Log.d("DriveBackupService", "Uploaded backup: id=${uploadedFile.id}, size=${uploadedFile.size}")

        // Clean up older backups so only the new one remains
        try {
            // The listing runs after the upload, so it includes the new file, and every other file
            // with the backup name is deleted.
            val existingFiles = drive.files().list()
                .setSpaces("appDataFolder")
                .setQ("name = '$BACKUP_FILE_NAME'")
                .setFields("files(id)")
                .execute()
                .files

            for (existingFile in existingFiles ?: emptyList()) {
                if (existingFile.id != uploadedFile.id) {
                    drive.files().delete(existingFile.id).execute()
                    Log.d("DriveBackupService", "Deleted old backup: ${existingFile.id}")
                }
            }
        } catch (e: Exception) {
            // A cleanup failure is only logged, so the upload still counts as done and older
            // copies may remain.
            Log.w("DriveBackupService", "Failed to clean old backups (non-fatal)", e)
        }
    }

    // ─── Download ───────────────────────────────────────────────────
    /**
     * Downloads the latest backup file from Google Drive's appDataFolder.
     * Returns the local file, or null if no backup exists.
     */
    private fun downloadLatestBackup(drive: Drive, context: Context): File? {
        // Sorting by modifiedTime descending with a page size of 1 returns only the newest backup.
        val existingFiles = drive.files().list()
            .setSpaces("appDataFolder")
            .setQ("name = '$BACKUP_FILE_NAME'")
            .setFields("files(id, name, modifiedTime)")
            .setOrderBy("modifiedTime desc")
            .setPageSize(1)
            .execute()
            .files

        if (existingFiles.isNullOrEmpty()) return null

        val fileId = existingFiles.first().id
        // This cache name differs from the one createBackupZip writes, so a download does not
        // overwrite a locally built backup.
        val localFile = File(context.cacheDir, "restore_$BACKUP_FILE_NAME")

        // The file body is streamed into the local file, which is then closed by use.
        FileOutputStream(localFile).use { fos ->
            drive.files().get(fileId).executeMediaAndDownloadTo(fos)
        }

        Log.d("DriveBackupService", "Downloaded backup: ${localFile.length()} bytes")
        return localFile
    }

    // ─── Restore Logic ──────────────────────────────────────────────
    /**
     * Extracts a backup ZIP and merges its contents into the local database.
     * Uses smart-merge: existing chats are skipped, only new data is added.
     */
    private fun restoreBackup(context: Context, zipFile: File): RestoreResult {
        val dbHelper = ChatDatabaseHelper(context)
        try {
            var backupChats: List<BackupChat> = emptyList()
            // Images go under filesDir/chat_images, the same folder restored messages point to.
            val imagesDir = File(context.filesDir, "chat_images")
            if (!imagesDir.exists()) imagesDir.mkdirs()

            // Extract the ZIP
            ZipInputStream(FileInputStream(zipFile)).use { zis ->
                var entry = zis.nextEntry
                while (entry != null) {
                    when {
                        entry.name == "chats.json" -> {
                            // The whole chats.json entry is read into memory before parsing.
                            val raw = zis.readBytes().toString(Charsets.UTF_8)
                            val type = object : com.google.gson.reflect.TypeToken<List<BackupChat>>() {}.type
                            // Gson returns null for empty or "null" JSON, which is mapped to an
                            // empty list.
                            backupChats = gson.fromJson(raw, type) ?: emptyList()
                            Log.d("DriveBackupService", "Parsed ${backupChats.size} chats from backup")
                        }
                        entry.name.startsWith("images/") && !entry.isDirectory -> {
                            // For example, "images/a.jpg" gives "a.jpg", while a bare "images/"
                            // entry gives an empty name and is skipped.
                            val filename = entry.name.removePrefix("images/")
                            if (filename.isNotEmpty()) {
                                val destFile = File(imagesDir, filename)
                                // Any name that resolves outside imagesDir, such as "../x.jpg", is
                                // logged and not written.
                                if (!isInsideDir(imagesDir, destFile)) {
                                    Log.w("DriveBackupService", "Skipping image entry outside images folder: ${entry.name}")
                                } else if (!destFile.exists()) {
                                    FileOutputStream(destFile).use { fos ->
                                        zis.copyTo(fos)
                                    }
                                } else {
                                    // The bytes of an entry that is already on disk are read and
                                    // discarded.
                                    zis.readBytes()
                                }
                            }
                        }
                    }
                    // Each entry is closed before the next is fetched, whichever branch handled
                    // it.
                    zis.closeEntry()
                    entry = zis.nextEntry
                }
            }

            // When there are no chats the result is (0, 0), even though images may already have
            // been extracted.
            if (backupChats.isEmpty()) {
                Log.w("DriveBackupService", "Backup contained 0 chats")
                return RestoreResult(0, 0)
            }

            // Get existing chat titles for duplicate detection
            val existingTitles = dbHelper.listChats().map { it.title to it.messages.size }.toSet()

            var restored = 0
            var skipped = 0

            for (backupChat in backupChats) {
                // Duplicate detection: same title + same message count = skip
                if (existingTitles.contains(backupChat.title to backupChat.messages.size)) {
                    skipped++
                    Log.d("DriveBackupService", "Skipping duplicate chat: '${backupChat.title}'")
                    continue
                }

                // Insert the chat
                val newChatId = dbHelper.insertChat(backupChat.title, backupChat.chatType)

                // Update createdAt to match backup
                if (backupChat.createdAt != null) {
                    // The backup's created_at replaces the value insertChat stored, written
                    // straight to the Chats row with the new id.
                    val values = android.content.ContentValues().apply {
                        put("created_at", backupChat.createdAt)
                    }
                    dbHelper.writableDatabase.update(
                        "Chats", values, "id = ?", arrayOf(newChatId.toString())
                    )
                }

                // Insert messages with resolved image paths
                for (msg in backupChat.messages) {
                    // Resolve filenames back to absolute paths
                    val imagePath1 = msg.imagePath1?.let { File(imagesDir, it) }
                        ?.takeIf { it.exists() }?.absolutePath

                    // Each name is resolved against imagesDir and kept only if that file exists;
                    // otherwise the path is null.
                    val imagePath2 = msg.imagePath2?.let { File(imagesDir, it) }
                        ?.takeIf { it.exists() }?.absolutePath

                    // Only existing files are kept, e.g. ["a.jpg","gone.jpg"] with only a.jpg on
                    // disk gives [".../chat_images/a.jpg"]; no survivors or bad JSON gives null.
                    val extraImagePaths = msg.extraImagePaths?.let { json ->
                        try {
                            val arr = JSONArray(json)
                            val resolved = JSONArray()
                            for (i in 0 until arr.length()) {
                                val f = File(imagesDir, arr.getString(i))
                                if (f.exists()) resolved.put(f.absolutePath)
                            }
                            if (resolved.length() > 0) resolved.toString() else null
                        } catch (_: Exception) { null }
                    }

                    // Messages are attached to the newly inserted chat id, so the ids stored in
                    // the backup are not reused.
                    dbHelper.insertMessage(
                        chatId = newChatId,
                        text = msg.text,
                        imagePath1 = imagePath1,
                        imagePath2 = imagePath2,
                        pdfName = msg.pdfName,
                        isSentByUser = msg.isSentByUser,
                        isHidden = msg.isHidden,
                        isTextHidden = msg.isTextHidden,
                        groundingSources = msg.sourcesJson,
                        extraImagePaths = extraImagePaths,
                        modelLabel = msg.modelLabel
                    )
                }

                // A chat counts as restored only after all of its messages have been inserted.
                restored++
                Log.d("DriveBackupService", "Restored chat: '${backupChat.title}' (${backupChat.messages.size} messages)")
            }

            return RestoreResult(restored, skipped)
        } finally {
            dbHelper.close()
        }
    }

    /**
     * Both paths are canonicalized, so "..", "." and symbolic links are resolved before the
     * comparison.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        val basePath = dir.canonicalPath
        val targetPath = file.canonicalPath
        // Requiring the separator rejects a sibling such as ".../chat_images2/x" and the folder
        // itself.
        return targetPath.startsWith(basePath + File.separator)
    }

    // ─── Error Handling ─────────────────────────────────────────────
    /**
     * Classifies a Drive API exception into a user-facing DriveErrorType.
     * Always throws a DriveBackupException.
     */
    private fun handleDriveError(e: Exception) {
        // Each branch throws; the function never returns normally.
        when (e) {
            is UserRecoverableAuthIOException -> {
                throw DriveBackupException(
                    DriveErrorType.PERMISSION_REVOKED,
                    "Drive permission was revoked. Please re-authorize.",
                    e
                )
            }
            is GoogleJsonResponseException -> {
                val statusCode = e.statusCode
                // When the response has no error details, the reason is empty and only the status
                // code can select a branch.
                val reason = e.details?.errors?.firstOrNull()?.reason ?: ""

                when {
                    // The auth check comes first, so a 403 whose reason mentions "auth" counts as
                    // a revoked permission before any quota match.
                    statusCode == 401 || (statusCode == 403 && reason.contains("auth", ignoreCase = true)) -> {
                        throw DriveBackupException(
                            DriveErrorType.PERMISSION_REVOKED,
                            "Drive permission was revoked. Please re-authorize.",
                            e
                        )
                    }
                    // Quota reasons match with any status code, e.g. a 403 with
                    // "storageQuotaExceeded" gives QUOTA_EXCEEDED.
                    reason.contains("storageQuotaExceeded", ignoreCase = true) ||
                    reason.contains("quotaExceeded", ignoreCase = true) -> {
                        throw DriveBackupException(
                            DriveErrorType.QUOTA_EXCEEDED,
                            "Google Drive storage is full. Free up space and try again.",
                            e
                        )
                    }
                    else -> {
                        throw DriveBackupException(
                            DriveErrorType.GENERIC,
                            e.message ?: "Drive error",
                            e
                        )
                    }
                }
            }
            else -> {
                // An exception that is already a DriveBackupException is rethrown unchanged, so it
                // keeps its type and message.
                if (e is DriveBackupException) throw e
                throw DriveBackupException(
                    DriveErrorType.GENERIC,
                    e.message ?: "Unknown error",
                    e
                )
            }
        }
    }

    /**
     * Check if auto-backup is enabled in preferences.
     */
    fun isAutoBackupEnabled(context: Context): Boolean {
        // Auto-backup counts as off until the flag has been written.
        return context.getSharedPreferences("backup_prefs", Context.MODE_PRIVATE)
            .getBoolean("auto_backup_enabled", false)
    }
}
