// Plain stand-in for WorkManager's Configuration (not on Maven Central).
package androidx.work;

public final class Configuration {
}
