// Plain stand-in for WorkManager's WorkGenerationalId (not on Maven Central).
package androidx.work.impl.model;

public final class WorkGenerationalId {
    public final String workSpecId;

    public WorkGenerationalId(String workSpecId) {
        this.workSpecId = workSpecId;
    }
}
