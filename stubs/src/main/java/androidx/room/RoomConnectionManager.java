// Plain stand-in for Room's RoomConnectionManager (not on Maven Central): the database it holds.
package androidx.room;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class RoomConnectionManager {
    public SupportSQLiteDatabase g;
}
