// Plain stand-in for InMobi's SDK entry (an ad SDK): initialisation does nothing.
package com.inmobi.sdk;

import android.content.Context;
import org.json.JSONObject;

public final class InMobiSdk {
    public static void a(Context context, SdkInitializationListener listener, String accountId, JSONObject consent) {}
}
