// Plain stand-in for WorkManager's Schedulers (not on Maven Central): each scheduler is handed nothing more.
package androidx.work.impl;

import androidx.work.Configuration;
import java.util.List;

public final class Schedulers {
    public static void schedule(Configuration configuration, WorkDatabase workDatabase, List<Scheduler> schedulers) {}
}
