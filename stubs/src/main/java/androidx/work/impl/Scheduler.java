// Plain stand-in for WorkManager's Scheduler (not on Maven Central).
package androidx.work.impl;

public interface Scheduler {
    void cancel(String workSpecId);
}
