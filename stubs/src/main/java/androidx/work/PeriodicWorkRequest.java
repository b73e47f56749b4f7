// Stand-in for androidx.work.PeriodicWorkRequest (an AAR, not served): the interval is kept, not timed.
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest extends WorkRequest {
    public final long intervalMillis;

    PeriodicWorkRequest(Builder builder) {
        super(builder.workerClass, builder.inputData, builder.constraints);
        this.intervalMillis = builder.intervalMillis;
    }

    public static final class Builder extends WorkRequest.Builder<Builder, PeriodicWorkRequest> {
        final long intervalMillis;

        public Builder(Class<? extends ListenableWorker> workerClass, long repeatInterval, TimeUnit unit) {
            super(workerClass);
            // No 15-minute floor here; the library raises shorter intervals to that minimum.
            this.intervalMillis = unit.toMillis(repeatInterval);
        }

        @Override
        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(this);
        }
    }
}
