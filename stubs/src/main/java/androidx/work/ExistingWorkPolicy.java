// Stand-in for androidx.work.ExistingWorkPolicy (an AAR, not served).
package androidx.work;

public enum ExistingWorkPolicy {
    KEEP, REPLACE, APPEND
}
