// Plain stand-in for androidx.sqlite's SupportSQLiteOpenHelper (not on Maven Central).
package androidx.sqlite.db;

public interface SupportSQLiteOpenHelper {
}
