// Plain stand-in for an internal Play services API client (no public name): its lock and connection state; it never connects.
package com.google.android.gms.common.api.internal;

import android.os.Bundle;
import com.google.android.gms.common.ConnectionResult;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class k0_2 {
    public final Lock m = new ReentrantLock();
    public Bundle i;
    public ConnectionResult j;
    public Availability k;
    public boolean l;
    public Callbacks e;
    public zabt b;

    public void l() {}

    public interface Availability {
        boolean p();
    }

    public interface Callbacks {
        void onConnectionSuspended(int cause);
    }
}
