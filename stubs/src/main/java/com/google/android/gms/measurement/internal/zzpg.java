// Plain stand-in for an internal Play services measurement type (no public name): its tasks run at once.
package com.google.android.gms.measurement.internal;

public class zzpg {
    public zzic l;

    public Scheduler c() {
        return new Scheduler();
    }

    public static class Scheduler {
        public void C(Runnable task) {
            task.run();
        }
    }
}
