// Plain stand-in for Room's RoomDatabase (not on Maven Central): opens no helper.
package androidx.room;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public abstract class RoomDatabase {
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        return null;
    }
}
