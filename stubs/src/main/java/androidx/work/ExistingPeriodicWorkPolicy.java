// Stand-in for androidx.work.ExistingPeriodicWorkPolicy (an AAR, not served).
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    KEEP, REPLACE, UPDATE, CANCEL_AND_REENQUEUE
}
