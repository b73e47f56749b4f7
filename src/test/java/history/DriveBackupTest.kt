/*
 * Exercises DriveBackupService and BackupWorkScheduler with a Google account that is signed in
 * with or without the Drive app-data scope. The main test backs up two chats and an image file,
 * deletes them, and restores them into the empty database. It then restores again to show that
 * existing chats are not duplicated. Failures arrive as a DriveBackupException carrying a
 * DriveErrorType.
 */
package history

import android.content.Context
import android.content.Intent
import app.chats.ChatDatabaseHelper
import app.chats.insertMessage
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.norrania.gemmy.services.BackupWorkScheduler
import com.norrania.gemmy.services.DriveBackupException
import com.norrania.gemmy.services.DriveBackupService
import com.norrania.gemmy.services.DriveErrorType
import com.norrania.gemmy.services.RestoreResult
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/** Backup to and restore from the Drive app-data folder on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DriveBackupTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubServer.shared()
    }

    /**
     * The scopes requested here decide the account's permissions. Calling it with none is how the
     * permission test signs in without Drive access.
     */
    private fun signIn(vararg scopes: String) {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
        scopes.forEach { options.requestScopes(Scope(it)) }
        GoogleSignIn.getClient(context, options.build()).signInIntent
        GoogleSignIn.getSignedInAccountFromIntent(Intent())
    }

    @Test
    fun backupThenRestoreOnEmptyDatabaseThenMergeWithoutDuplicates() = runBlocking {
        signIn("https://www.googleapis.com/auth/drive.appdata")
        // Writes three known bytes into chat_images so the restored file can be compared byte for
        // byte.
        val image = File(context.filesDir, "chat_images/cat.png").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        val db = ChatDatabaseHelper(context)
        val trip = db.insertChat("Trip plan", null)
        db.insertMessage(trip, "Plan a trip", isSentByUser = true)
        db.insertMessage(trip, "Rome in 3 days", modelLabel = "Flash")
        val cat = db.insertChat("Cat", "image")
        db.insertMessage(cat, "a cat", isSentByUser = true)
        db.insertMessage(cat, "Here it is", imagePath1 = image.path)

        // getOrThrow rethrows a failed Result, so the test fails with the real cause.
        DriveBackupService.performBackup(context).getOrThrow()

        db.listChats().forEach { db.deleteChat(it.id) }
        // The image file is deleted too, so a good restore must bring the bytes back from the
        // backup rather than find them still on disk.
        image.delete()
        assertEquals(RestoreResult(2, 0), DriveBackupService.performRestore(context).getOrThrow())
        val restored = db.listChats().associateBy { it.title }
        assertEquals(listOf("Plan a trip", "Rome in 3 days"), restored.getValue("Trip plan").messages.map { it.text })
        assertEquals("Flash", restored.getValue("Trip plan").messages[1].modelLabel)
        val restoredImage = File(restored.getValue("Cat").messages[1].imagePath1!!)
        assertEquals(listOf<Byte>(1, 2, 3), restoredImage.readBytes().toList())

        // The second restore reports RestoreResult(0, 2), where the first reported (2, 0), and the
        // count stays at 2. Chats that are already present are not inserted again.
        assertEquals(RestoreResult(0, 2), DriveBackupService.performRestore(context).getOrThrow())
        assertEquals(2, db.countChats())
    }

    @Test
    fun withoutTheDriveScopeTheErrorIsPermissionRevoked() = runBlocking {
        signIn()
        val error = DriveBackupService.performRestore(context).exceptionOrNull() as DriveBackupException
        assertEquals(DriveErrorType.PERMISSION_REVOKED, error.type)
    }

    @Test
    fun scheduledBackupRunsWhenEnabled() {
        signIn("https://www.googleapis.com/auth/drive.appdata")
        val prefs = context.getSharedPreferences("backup_prefs", Context.MODE_PRIVATE)
        // apply() updates the in-memory preferences at once, so the worker sees the flag even
        // before the write reaches disk.
        prefs.edit().putBoolean("auto_backup_enabled", true).apply()
        BackupWorkScheduler.schedule(context)
        val deadline = System.currentTimeMillis() + 20_000
        // There is no runBlocking here because the scheduled work runs on its own. The test polls
        // every 50 ms, for up to 20 s, for a backup timestamp.
        while (prefs.getLong("last_backup_timestamp", 0L) == 0L && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(prefs.getLong("last_backup_timestamp", 0L) > 0L)
    }
}
