// Plain stand-in for Amazon APS's network manager (an ad SDK): nothing is sent.
package com.amazon.aps.shared.util;

public class APSNetworkManager {
    public static void a(APSNetworkManager manager, String url, String body, String tag) {}
}
