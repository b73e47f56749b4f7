// Plain stand-in for the Facebook SDK's crash shield that R8 moved into this package (no public name): remembers which object crashed.
package safety;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class CrashShield {
    public static final Set<Object> crashingObjects = Collections.synchronizedSet(new HashSet<>());

    public static void handleThrowable(Throwable throwable, Object object) {
        // Adds the object even while the shield is off, unlike the Facebook SDK's handler, which
        // then ignores the call.
        crashingObjects.add(object);
    }
}
