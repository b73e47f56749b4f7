// Plain stand-in for the HyBid ad SDK: initialisation reports nothing.
package net.pubnative.lite.sdk;

import android.app.Application;

public class HyBid {
    public interface InitialisationListener {
        void onInitialisationFinished(boolean success);
    }

    public static void a(Application application, InitialisationListener listener, Boolean atomValueFetched) {}
}
