// Stand-in for androidx WorkManager (an AAR, not served): runs each request it is given on a background thread;
// periodic work runs once per enqueue here; unique work can be replaced or cancelled by name.
package androidx.work;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class WorkManager {
    private static WorkManager instance;
    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, Future<?>> unique = new ConcurrentHashMap<>();

    private WorkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WorkManager getInstance(Context context) {
        // One per application: a new application (a new process) gets a new WorkManager.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WorkManager(context);
        }
        return instance;
    }

    public Future<?> enqueue(WorkRequest request) {
        // Constraints are ignored and one work runs at a time; the library waits for constraints.
        return executor.submit(() -> ListenableWorker.run(context, request));
    }

    public Future<?> enqueueUniquePeriodicWork(String name, ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        return enqueueUnique(name, policy == ExistingPeriodicWorkPolicy.KEEP, request);
    }

    public Future<?> enqueueUniqueWork(String name, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        // APPEND cancels and replaces here; the library chains the new work after the existing
        // work.
        return enqueueUnique(name, policy == ExistingWorkPolicy.KEEP, request);
    }

    private synchronized Future<?> enqueueUnique(String name, boolean keep, WorkRequest request) {
        Future<?> running = unique.get(name);
        if (keep && running != null && !running.isDone()) {
            return running;
        }
        cancelUniqueWork(name);
        Future<?> future = enqueue(request);
        unique.put(name, future);
        return future;
    }

    public synchronized void cancelUniqueWork(String name) {
        Future<?> future = unique.remove(name);
        if (future != null) {
            future.cancel(true);
        }
    }
}
