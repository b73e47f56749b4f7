// Stand-in for androidx.work.ListenableWorker (an AAR, not served): the base of workers, and how the stand-in
// WorkManager runs one (constructor (Context, WorkerParameters), then doWork).
package androidx.work;

import android.content.Context;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters params;

    public ListenableWorker(Context appContext, WorkerParameters params) {
        this.appContext = appContext;
        this.params = params;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final Data getInputData() {
        return params.getInputData();
    }

    /**
     * Only in this stub: builds the worker reflectively and blocks until doWork returns, where the
     * library calls startWork and listens to its future.
     */
    static Result run(Context context, WorkRequest request) throws Exception {
        ListenableWorker worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                .newInstance(context, new WorkerParameters(request.inputData));
        if (worker instanceof CoroutineWorker) {
            return (Result) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> ((CoroutineWorker) worker).doWork(continuation));
        }
        return ((Worker) worker).doWork();
    }

    public abstract static class Result {
        public static Result success() {
            return new Success();
        }

        public static Result failure() {
            return new Failure();
        }

        public static Result retry() {
            return new Retry();
        }

        public static final class Success extends Result {
        }

        public static final class Failure extends Result {
        }

        public static final class Retry extends Result {
        }
    }
}
