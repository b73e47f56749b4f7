/*
 * Stores chats and their messages in a local SQLite database through Android's SQLiteOpenHelper,
 * which creates the version-10 schema on a fresh install and steps older files up through each
 * version in onUpgrade. Write methods (insertChat, insertMessage, renameChat, deleteChat) open the
 * writable database per call, and read methods open the readable one and build ChatModel and
 * Messages objects from cursors. listChats and getChat both call getMessages, so every chat they
 * return carries its full message list. Foreign keys, switched on in onConfigure, tie each message
 * to its chat, which is how deleteChat also removes messages.
 */
package app.chats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.latex.GroundingSourcesJson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrania.gemmy.data.ChatModel;
import com.norrania.gemmy.data.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.text.StringsKt;

/**
 * Keeps no open database or cursor between calls; each public method gets the database from the
 * helper and closes its cursor before returning, including on the exception paths.
 */
public final class ChatDatabaseHelper extends SQLiteOpenHelper {

    public static final int INVALID_ID = 0;
    /**
     * Used only to find the app's files directory when V1 image BLOBs are written out to disk
     * during the V3 migration.
     */
    public final Context context;

    // Every bit set in defaultMask replaces the matching argument with its default value.
    public static void insertMessageWithDefaults(ChatDatabaseHelper helper,
                                                 long chatId,
                                                 String text,
                                                 String imagePath1,
                                                 String imagePath2,
                                                 String pdfName,
                                                 boolean isSentByUser,
                                                 boolean isTextHidden,
                                                 String sourcesJson,
                                                 String extraImagePaths,
                                                 String modelLabel,
                                                 int defaultMask) {
        // isHidden is passed as false whatever the mask. For example, defaultMask 0x300 sets bits
        // 0x100 and 0x200, so sourcesJson and extraImagePaths become null while isTextHidden and
        // modelLabel pass through unchanged; bits other than 0x80, 0x100, 0x200 and 0x400 have no
        // effect.
        helper.insertMessage(
                chatId,
                text,
                imagePath1,
                imagePath2,
                pdfName,
                isSentByUser,
                false,
                ((defaultMask & 0x80) != 0) ? false : isTextHidden,
                ((defaultMask & 0x100) != 0) ? null : sourcesJson,
                ((defaultMask & 0x200) != 0) ? null : extraImagePaths,
                ((defaultMask & 0x400) != 0) ? null : modelLabel
        );
    }

    /**
     * Writes raw image bytes to a new file in directory and returns its absolute path, or null if
     * the write fails with an IOException.
     */
    public static String saveImageBlob(File directory, byte[] imageData) {
        // A random UUID makes each name distinct, so repeated calls never overwrite an earlier
        // image; the bytes are written as given, whatever the extension says.
        String fileName = "img_" + UUID.randomUUID().toString() + ".png";
        File file = new File(directory, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(imageData);
            } catch (Throwable th) {
                // Closing before rethrowing keeps the file handle from leaking, and a close
                // failure is attached to the original error instead of replacing it.
                try { fos.close(); } catch (Throwable closeError) { th.addSuppressed(closeError); }
                throw th;
            }
            fos.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("ChatDatabaseHelper", "Error saving BLOB as image file: " + e.getMessage(), e);
            // Callers get null instead of an exception, so during migration a failed write leaves
            // that message's image path column empty and the copy goes on.
            return null;
        }
    }

    /**
     * context must be non-null; throw null raises a NullPointerException before the field is set.
     */
    public ChatDatabaseHelper(Context context) {
        // Version 10 must match the highest oldVersion check in onUpgrade; raising it without
        // adding a matching step leaves older files without the new schema.
        super(context, "chats.db", null, 10);
        if (context == null) throw null;
        this.context = context;
    }

    @Override
    public final void onConfigure(SQLiteDatabase db) {
        // Foreign keys are off by default in SQLite; with them on, deleting a chat cascades to its messages.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        if (db == null) throw null;
        Log.i("ChatDatabaseHelper", "onCreate: Creating database tables (V3 schema).");

        // The Chats schema already holds the created_at and chat_type columns that the V7 and V9
        // upgrade steps add to older files.
        String createChatsTable = "CREATE TABLE Chats (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT NOT NULL, " +
                "created_at INTEGER, " +
                "chat_type TEXT" +
                ")";
        db.execSQL(createChatsTable);

        // Must stay identical to the CREATE statement in the V3 upgrade step so fresh and migrated
        // databases end up with the same Messages table.
        String createMessagesTable = "CREATE TABLE Messages (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "chat_id INTEGER NOT NULL, " +
                "text TEXT NOT NULL, " +
                "image_path1 TEXT, " +
                "image_path2 TEXT, " +
                "pdf_name TEXT, " +
                "is_sent_by_user INTEGER NOT NULL, " +
                "is_hidden INTEGER NOT NULL DEFAULT 0, " +
                "is_text_hidden INTEGER NOT NULL DEFAULT 0, " +
                "sources_json TEXT, " +
                "extra_image_paths TEXT, " +
                "model_label TEXT, " +
                "FOREIGN KEY(chat_id) REFERENCES Chats(id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ")";
        db.execSQL(createMessagesTable);
    }

    /**
     * Each step is guarded by oldVersion < N and runs in ascending order, so a file at version 2
     * runs V3 through V10 in turn. From V4 on, failures are logged and swallowed; when the V3 step
     * has just rebuilt Messages with every column, the later ALTERs throw duplicate-column errors
     * that are caught here and the upgrade continues.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) throw null;
        Log.i("ChatDatabaseHelper", "onUpgrade: Upgrading database from version " + oldVersion + " to " + newVersion + ".");

        if (oldVersion < 2) {
            Log.i("ChatDatabaseHelper", "No specific V1 to V2 migrations defined for this path.");
        }

        if (oldVersion < 3) {
            Log.i("ChatDatabaseHelper", "Applying migrations to reach V3.");
            // Rename, drop, recreate and copy all run in one transaction. If any step throws, the
            // catch below logs and rethrows it, setTransactionSuccessful is never reached, and
            // endTransaction rolls the whole V3 step back, so the upgrade fails.
            db.beginTransaction();
            try {
                boolean messagesTableExistsAsV1 = false;
                // sqlite_master lists every table, so a returned row means a Messages table exists
                // and must be preserved before the new one is created.
                Cursor cursorV1Check = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='Messages'", null);
                try {
                    messagesTableExistsAsV1 = cursorV1Check.moveToFirst();
                } catch (Throwable th) {
                    try { cursorV1Check.close(); } catch (Throwable closeError) { th.addSuppressed(closeError); }
                    throw th;
                }
                cursorV1Check.close();
                if (messagesTableExistsAsV1) {
                    try {
                        db.execSQL("ALTER TABLE Messages RENAME TO Messages_V1_temp");
                        Log.i("ChatDatabaseHelper", "Renamed existing 'Messages' to 'Messages_V1_temp'.");
                    } catch (Exception e) {
                        // A failed rename is only logged; the following DROP then removes whatever
                        // Messages table is still present.
                        Log.e("ChatDatabaseHelper", "Error renaming V1 Messages table, it might not exist or already renamed: " + e.getMessage());
                    }
                } else {
                    Log.w("ChatDatabaseHelper", "V1 'Messages' table not found. Skipping rename. Users might not have had V1 or an issue occurred.");
                }
                // IF EXISTS keeps the drop harmless when the rename already moved the table away.
                db.execSQL("DROP TABLE IF EXISTS Messages");
                db.execSQL("CREATE TABLE Messages (id INTEGER PRIMARY KEY AUTOINCREMENT, chat_id INTEGER NOT NULL, text TEXT NOT NULL, image_path1 TEXT, image_path2 TEXT, pdf_name TEXT, is_sent_by_user INTEGER NOT NULL, is_hidden INTEGER NOT NULL DEFAULT 0, is_text_hidden INTEGER NOT NULL DEFAULT 0, sources_json TEXT, extra_image_paths TEXT, model_label TEXT, FOREIGN KEY(chat_id) REFERENCES Chats(id) ON DELETE CASCADE ON UPDATE CASCADE)");
                Log.i("ChatDatabaseHelper", "Created new 'Messages' (V3 schema).");
                if (messagesTableExistsAsV1) {
                    // getColumnIndexOrThrow below needs the old id, chat_id, text, image1, image2
                    // and is_sent_by_user columns; if any is missing it throws and the whole V3
                    // step rolls back.
                    Cursor cursorV1Data = db.rawQuery("SELECT * FROM Messages_V1_temp", null);
                    try {
                        if (cursorV1Data.moveToFirst()) {
                            Log.i("ChatDatabaseHelper", "Starting data migration from 'Messages_V1_temp' to V3 'Messages'.");
                            // mkdirs creates the chat_images folder and any missing parents on
                            // first use; its result is not checked, so a failure shows up later as
                            // null paths from saveImageBlob.
                            File imageStorageDir = new File(this.context.getFilesDir(), "chat_images");
                            if (!imageStorageDir.exists()) {
                                imageStorageDir.mkdirs();
                            }
                            // V1 kept images as BLOBs; V3 stores them as files and keeps only their paths.
                            do {
                                long v1Id = cursorV1Data.getLong(cursorV1Data.getColumnIndexOrThrow("id"));
                                long v1ChatId = cursorV1Data.getLong(cursorV1Data.getColumnIndexOrThrow("chat_id"));
                                String v1Text = cursorV1Data.getString(cursorV1Data.getColumnIndexOrThrow("text"));
                                byte[] v1Image1Blob = cursorV1Data.getBlob(cursorV1Data.getColumnIndexOrThrow("image1"));
                                byte[] v1Image2Blob = cursorV1Data.getBlob(cursorV1Data.getColumnIndexOrThrow("image2"));
                                int v1IsSentByUser = cursorV1Data.getInt(cursorV1Data.getColumnIndexOrThrow("is_sent_by_user"));

                                String newImagePath1 = null;
                                // A null BLOB means the old message had no image, so no file is
                                // written and the path column stays null.
                                if (v1Image1Blob != null) {
                                    newImagePath1 = saveImageBlob(imageStorageDir, v1Image1Blob);
                                }
                                String newImagePath2 = null;
                                if (v1Image2Blob != null) {
                                    newImagePath2 = saveImageBlob(imageStorageDir, v1Image2Blob);
                                }

                                ContentValues values = new ContentValues();
                                // pdf_name, the visibility flags and the later text columns are
                                // left out, so they take NULL or their DEFAULT 0 in the new table.
                                values.put("id", v1Id);
                                values.put("chat_id", v1ChatId);
                                values.put("text", v1Text);
                                values.put("image_path1", newImagePath1);
                                values.put("image_path2", newImagePath2);
                                values.put("is_sent_by_user", v1IsSentByUser);
                                // A row whose V1 id is already present replaces it instead of
                                // aborting the copy. Keeping the V1 id keeps message ids stable
                                // across the migration.
                                db.insertWithOnConflict("Messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            } while (cursorV1Data.moveToNext());
                            Log.i("ChatDatabaseHelper", "Finished data migration for Messages.");
                        } else {
                            Log.i("ChatDatabaseHelper", "'Messages_V1_temp' was empty. No message data to migrate.");
                        }
                    } catch (Throwable th) {
                        try { cursorV1Data.close(); } catch (Throwable closeError) { th.addSuppressed(closeError); }
                        throw th;
                    }
                    cursorV1Data.close();
                    // The temporary table is dropped only after every row has been copied, inside
                    // the same transaction.
                    db.execSQL("DROP TABLE IF EXISTS Messages_V1_temp");
                    Log.i("ChatDatabaseHelper", "Dropped temporary table 'Messages_V1_temp'.");
                }
                // Only reached when every step above succeeded; this is what lets endTransaction
                // commit instead of roll back.
                db.setTransactionSuccessful();
                Log.i("ChatDatabaseHelper", "V3 migration successful.");
            } catch (Exception e) {
                Log.e("ChatDatabaseHelper", "Error during V3 migration: " + e.getMessage(), e);
                // Rethrowing makes the failed V3 step abort the whole upgrade, unlike the later
                // steps, which only log.
                throw e;
            } finally {
                db.endTransaction();
            }
        }
        // ADD COLUMN without a default leaves existing rows with NULL in pdf_name.
        if (oldVersion < 4) {
            try {
                Log.i("ChatDatabaseHelper", "Applying V4 migration: Adding pdf_name column.");
                db.execSQL("ALTER TABLE Messages ADD COLUMN pdf_name TEXT");
            } catch (Exception e2) {
                Log.e("ChatDatabaseHelper", "Error applying V4 migration: " + e2.getMessage(), e2);
            }
        }
        if (oldVersion < 5) {
            try {
                Log.i("ChatDatabaseHelper", "Applying V5 migration: Adding visibility columns.");
                // NOT NULL is allowed on ADD COLUMN here only because a default is given, so
                // existing rows read 0 (visible).
                db.execSQL("ALTER TABLE Messages ADD COLUMN is_hidden INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE Messages ADD COLUMN is_text_hidden INTEGER NOT NULL DEFAULT 0");
            } catch (Exception e3) {
                Log.e("ChatDatabaseHelper", "Error applying V5 migration: " + e3.getMessage(), e3);
            }
        }
        if (oldVersion < 6) {
            try {
                Log.i("ChatDatabaseHelper", "Applying V6 migration: Adding sources_json column.");
                db.execSQL("ALTER TABLE Messages ADD COLUMN sources_json TEXT");
            } catch (Exception e4) {
                Log.e("ChatDatabaseHelper", "Error applying V6 migration: " + e4.getMessage(), e4);
            }
        }
        if (oldVersion < 7) {
            try {
                Log.i("ChatDatabaseHelper", "Applying V7 migration: Adding created_at column to Chats.");
                // Existing chats get NULL created_at, which listChats handles by falling back to
                // the row id when sorting.
                db.execSQL("ALTER TABLE Chats ADD COLUMN created_at INTEGER");
            } catch (Exception e5) {
                Log.e("ChatDatabaseHelper", "Error applying V7 migration: " + e5.getMessage(), e5);
            }
        }
        if (oldVersion < 8) {
            try {
                Log.i("ChatDatabaseHelper", "Applying V8 migration: Adding extra_image_paths column.");
                db.execSQL("ALTER TABLE Messages ADD COLUMN extra_image_paths TEXT");
            } catch (Exception e6) {
                Log.e("ChatDatabaseHelper", "Error applying V8 migration: " + e6.getMessage(), e6);
            }
        }
        if (oldVersion < 9) {
            try {
                Log.i("ChatDatabaseHelper", "Applying V9 migration: Adding chat_type column to Chats.");
                db.execSQL("ALTER TABLE Chats ADD COLUMN chat_type TEXT");
            } catch (Exception e7) {
                Log.e("ChatDatabaseHelper", "Error applying V9 migration: " + e7.getMessage(), e7);
            }
        }
        if (oldVersion < 10) {
            try {
                Log.i("ChatDatabaseHelper", "Applying V10 migration: Adding model_label column to Messages.");
                db.execSQL("ALTER TABLE Messages ADD COLUMN model_label TEXT");
            } catch (Exception e8) {
                Log.e("ChatDatabaseHelper", "Error applying V10 migration: " + e8.getMessage(), e8);
            }
        }
    }

    /**
     * title must be non-null; returns the new row id, or -1 if the insert fails.
     */
    public final long insertChat(String chatTitle, String chatType) {
        if (chatTitle == null) throw null;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", chatTitle);
        // Stored as epoch milliseconds; listChats sorts by this value, newest first.
        values.put("created_at", Long.valueOf(System.currentTimeMillis()));
        values.put("chat_type", chatType);
        // chat_type may be null, in which case listChats may infer "image" from the messages.
        return db.insert("Chats", null, values);
    }

    public final long insertMessage(long chatId, String text, String imagePath1, String imagePath2, String pdfName,
                                    boolean isSentByUser, boolean isHidden, boolean isTextHidden,
                                    String sourcesJson, String extraImagePaths, String modelLabel) {
        // text must be non-null, matching the NOT NULL text column.
        if (text == null) throw null;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("chat_id", Long.valueOf(chatId));
        values.put("text", text);
        values.put("image_path1", imagePath1);
        values.put("image_path2", imagePath2);
        values.put("pdf_name", pdfName);
        // Booleans are stored as 1 or 0; getMessages reads only the value 1 as true.
        values.put("is_sent_by_user", Integer.valueOf(isSentByUser ? 1 : 0));
        values.put("is_hidden", Integer.valueOf(isHidden ? 1 : 0));
        values.put("is_text_hidden", Integer.valueOf(isTextHidden ? 1 : 0));
        values.put("sources_json", sourcesJson);
        values.put("extra_image_paths", extraImagePaths);
        values.put("model_label", modelLabel);
        // With foreign keys on, a chatId that matches no chat makes the insert fail, and the
        // returned id is -1.
        return db.insert("Messages", null, values);
    }

    public final void deleteChat(long chatId) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes the chat row; its messages go with it through the ON DELETE CASCADE key. An id
        // with no row deletes nothing and raises no error.
        db.delete("Chats", "id = ?", new String[]{String.valueOf(chatId)});
    }

    public final ArrayList<ChatModel> listChats() {
        // COALESCE falls back to the row id when created_at is NULL. A chat with id 5 and no
        // timestamp sorts by 5, far below any millisecond timestamp, so such chats come after all
        // timestamped ones.
        String selectQuery = "SELECT * FROM Chats ORDER BY COALESCE(created_at, id) DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor == null) {
            throw null;
        }
        ArrayList<ChatModel> chatList = new ArrayList<>();
        try {
            // getColumnIndex returns -1 instead of throwing when a column is absent, which the
            // checks below treat the same as a NULL value.
            int createdAtColumnIndex = cursor.getColumnIndex("created_at");
            int chatTypeColumnIndex = cursor.getColumnIndex("chat_type");
            while (cursor.moveToNext()) {
                long chatId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                Long createdAt = (createdAtColumnIndex < 0 || cursor.isNull(createdAtColumnIndex))
                        ? null
                        : Long.valueOf(cursor.getLong(createdAtColumnIndex));
                String chatType = (chatTypeColumnIndex < 0 || cursor.isNull(chatTypeColumnIndex))
                        ? null
                        : cursor.getString(chatTypeColumnIndex);
                // Runs one extra query per chat, so the cost of listing grows with the number of
                // chats and their messages.
                ArrayList<Messages> messages = getMessages(chatId);
                // Chats without a stored type count as image chats if any reply carries an image.
                if (chatType == null && !messages.isEmpty()) {
                    boolean hasImageMessage = false;
                    for (Messages msg : messages) {
                        // Only non-user messages with a first image path count; images sent by the
                        // user do not mark the chat as an image chat.
                        if (!msg.isSentByUser() && msg.getImagePath1() != null) {
                            hasImageMessage = true;
                            break;
                        }
                    }
                    if (hasImageMessage) {
                        chatType = "image";
                    }
                }
                // A NULL title throws a NullPointerException; the catch below closes the cursor
                // and rethrows it.
                if (title == null) {
                    throw null;
                }
                chatList.add(new ChatModel(chatId, title, messages, createdAt, chatType));
            }
        } catch (Throwable th) {
            try { cursor.close(); } catch (Throwable closeError) { th.addSuppressed(closeError); }
            throw th;
        }
        cursor.close();
        return chatList;
    }

    /**
     * Returns null when no chat has this id; otherwise the chat with all of its messages.
     */
    public final ChatModel getChat(long chatId) {
        String selectQuery = "SELECT * FROM Chats WHERE id = ?;";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(chatId)});
        if (cursor == null) {
            throw null;
        }
        ChatModel chat = null;
        try {
            // The id is the primary key, so at most one row can match and only the first is read.
            if (cursor.moveToFirst()) {
                int createdAtIndex = cursor.getColumnIndex("created_at");
                Long createdAt = (createdAtIndex < 0 || cursor.isNull(createdAtIndex)) ? null : Long.valueOf(cursor.getLong(createdAtIndex));
                int typeIndex = cursor.getColumnIndex("chat_type");
                String chatType = (typeIndex < 0 || cursor.isNull(typeIndex)) ? null : cursor.getString(typeIndex);
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                if (title == null) {
                    throw null;
                }
                chat = new ChatModel(chatId, title, getMessages(chatId), createdAt, chatType);
            }
        } catch (Throwable th) {
            try { cursor.close(); } catch (Throwable closeError) { th.addSuppressed(closeError); }
            throw th;
        }
        cursor.close();
        return chat;
    }

    public final int countChats() {
        String sql = "SELECT COUNT(*) FROM Chats";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor == null) {
            throw null;
        }
        int count;
        try {
            // COUNT(*) always yields one row; the 0 fallback covers a cursor that has none.
            count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Throwable th) {
            try { cursor.close(); } catch (Throwable closeError) { th.addSuppressed(closeError); }
            throw th;
        }
        cursor.close();
        return count;
    }

    /**
     * Returns every message of the chat in the order SQLite returns them, since the query has no
     * ORDER BY; an unknown chat id gives an empty list.
     */
    public final ArrayList<Messages> getMessages(long chatId) {
        String selectQuery = "SELECT * FROM Messages WHERE chat_id = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(chatId)});
        if (cursor == null) {
            throw null;
        }
        ArrayList<Messages> messageList = new ArrayList<>();
        try {
            // Columns added by later migrations may be missing.
            int sourcesJsonIndex;
            try {
                sourcesJsonIndex = cursor.getColumnIndexOrThrow("sources_json");
            } catch (Exception e) {
                sourcesJsonIndex = -1;
            }
            int extraImagePathsIndex;
            try {
                extraImagePathsIndex = cursor.getColumnIndexOrThrow("extra_image_paths");
            } catch (Exception e) {
                extraImagePathsIndex = -1;
            }
            int modelLabelIndex;
            try {
                modelLabelIndex = cursor.getColumnIndexOrThrow("model_label");
            } catch (Exception e) {
                modelLabelIndex = -1;
            }
            while (cursor.moveToNext()) {
                // A missing column (index -1) reads as null, the same as a NULL value in an
                // existing column.
                String sourcesJson = (sourcesJsonIndex >= 0) ? cursor.getString(sourcesJsonIndex) : null;
                String extraImagePaths = (extraImagePathsIndex >= 0) ? cursor.getString(extraImagePathsIndex) : null;
                String modelLabel = (modelLabelIndex >= 0) ? cursor.getString(modelLabelIndex) : null;
                long messageId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                if (text == null) {
                    throw null;
                }
                String imagePath1 = cursor.getString(cursor.getColumnIndexOrThrow("image_path1"));
                String imagePath2 = cursor.getString(cursor.getColumnIndexOrThrow("image_path2"));
                String pdfName = cursor.getString(cursor.getColumnIndexOrThrow("pdf_name"));
                // Any stored value other than 1, including 0 or 2, reads as false.
                boolean isSentByUser = cursor.getInt(cursor.getColumnIndexOrThrow("is_sent_by_user")) == 1;
                boolean isHidden = cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")) == 1;
                boolean isTextHidden = cursor.getInt(cursor.getColumnIndexOrThrow("is_text_hidden")) == 1;
                List sourcesList;
                // Null and blank JSON both yield a null source list instead of an empty one.
                if (sourcesJson == null || StringsKt.isBlank(sourcesJson)) {
                    sourcesList = null;
                } else {
                    try {
                        Gson gson = GroundingSourcesJson.gson;
                        Type sourcesListType = GroundingSourcesJson.sourcesListType;
                        // Parsing uses the shared Gson instance and list type from
                        // GroundingSourcesJson; malformed JSON is caught and gives a null list, so
                        // one bad row does not stop loading the chat.
                        sourcesList = (List) gson.fromJson(sourcesJson, TypeToken.get(sourcesListType));
                    } catch (Exception e2) {
                        sourcesList = null;
                    }
                }
                // The constructor takes modelLabel before extraImagePaths, the reverse of the
                // column order in the table.
                messageList.add(
                    new Messages(messageId, chatId, text, imagePath1, imagePath2, pdfName, isSentByUser, isHidden, isTextHidden, sourcesList, modelLabel, extraImagePaths)
                );
            }
        } catch (Throwable th) {
            try { cursor.close(); } catch (Throwable closeError) { th.addSuppressed(closeError); }
            throw th;
        }
        cursor.close();
        return messageList;
    }

    /**
     * newTitle must be non-null; an id that matches no chat updates nothing, and the update count
     * is not returned.
     */
    public final void renameChat(long chatId, String newTitle) {
        if (newTitle == null) throw null;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", newTitle);
        // Only the title changes; created_at is kept, so the chat's place in listChats does not
        // move.
        db.update("Chats", values, "id = ?", new String[]{String.valueOf(chatId)});
    }
}
