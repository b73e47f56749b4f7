// Stand-in for Play services Tasks: the read side of a CancellationTokenSource.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub calls listeners on the thread that cancels or registers, while Play services calls
 * them on the main thread.
 */
public class CancellationToken {

    private boolean requested;
    private final List<OnTokenCanceledListener> listeners = new ArrayList<>();

    public synchronized boolean isCancellationRequested() {
        return requested;
    }

    public CancellationToken onCanceledRequested(OnTokenCanceledListener listener) {
        boolean now;
        synchronized (this) {
            now = requested;
            if (!now) listeners.add(listener);
        }
        if (now) listener.onCanceled();
        return this;
    }

    void cancel() {
        List<OnTokenCanceledListener> toCall;
        synchronized (this) {
            if (requested) return;
            requested = true;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnTokenCanceledListener l : toCall) l.onCanceled();
    }
}
