// Plain stand-in for an internal Play services connection callback (no public name).
package com.google.android.gms.common.api.internal;

import android.os.Bundle;
import com.google.android.gms.common.ConnectionResult;

public interface zabt {
    void l(Bundle connectionHint);

    void i(int cause, boolean flag);

    void p(ConnectionResult result);
}
