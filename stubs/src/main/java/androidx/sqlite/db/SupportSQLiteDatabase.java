// Plain stand-in for androidx.sqlite's SupportSQLiteDatabase (not on Maven Central).
package androidx.sqlite.db;

public interface SupportSQLiteDatabase {
}
