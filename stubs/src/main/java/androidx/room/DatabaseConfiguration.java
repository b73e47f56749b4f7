// Plain stand-in for Room's DatabaseConfiguration (not on Maven Central).
package androidx.room;

public class DatabaseConfiguration {
}
