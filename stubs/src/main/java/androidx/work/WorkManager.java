// Stand-in for androidx.work.WorkManager: runs the work it is given. A request's worker is created and its doWork()
// run on the main looper; periodic work runs again every interval until its unique name is cancelled.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class WorkManager {
    private static WorkManager instance;

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> uniqueWork = new HashMap<>();

    private WorkManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new WorkManager(context.getApplicationContext());
        }
        return instance;
    }

    public void enqueue(WorkRequest request) {
        handler.post(() -> run(request));
    }

    public void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        if (uniqueWork.containsKey(uniqueWorkName)) {
            if (policy == ExistingPeriodicWorkPolicy.KEEP) return;
            cancelUniqueWork(uniqueWorkName);
        }
        Runnable periodic = new Runnable() {
            @Override
            public void run() {
                WorkManager.this.run(request);
                handler.postDelayed(this, request.intervalMillis);
            }
        };
        uniqueWork.put(uniqueWorkName, periodic);
        handler.post(periodic);
    }

    public void cancelUniqueWork(String uniqueWorkName) {
        Runnable periodic = uniqueWork.remove(uniqueWorkName);
        if (periodic != null) handler.removeCallbacks(periodic);
    }

    private void run(WorkRequest request) {
        try {
            ListenableWorker worker = request.workerClass
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(appContext, new WorkerParameters(request.getId(), request.getTags()));
            if (worker instanceof Worker) {
                Log.d("WorkManager", request.workerClass.getSimpleName() + " -> " + ((Worker) worker).doWork().getClass().getSimpleName());
            }
        } catch (ReflectiveOperationException e) {
            Log.e("WorkManager", "Cannot create " + request.workerClass, e);
        }
    }
}
