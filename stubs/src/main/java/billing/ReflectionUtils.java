// Plain stand-in for the Facebook SDK's reflection helper that R8 moved into this package (no public name): calls a method, or nothing when there is none.
package billing;

import java.lang.reflect.Method;

public final class ReflectionUtils {
    public static Object invokeMethod(Method method, Class<?> clazz, Object target, Object... args) throws Exception {
        if (method == null) {
            return null;
        }
        return method.invoke(clazz.cast(target), args);
    }
}
