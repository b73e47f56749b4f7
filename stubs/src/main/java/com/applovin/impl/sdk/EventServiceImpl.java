// Plain stand-in for an internal AppLovin SDK class (no public name; an ad SDK): events are not tracked.
package com.applovin.impl.sdk;

import java.util.Map;

public class EventServiceImpl {
    public static void b(EventServiceImpl service, String name, Map<?, ?> parameters, Map<?, ?> extras) {}
}
