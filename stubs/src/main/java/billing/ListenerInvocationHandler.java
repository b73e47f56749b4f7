// Plain stand-in for the Facebook SDK's billing listener proxy handler that R8 moved into this package (no public name): any listener call runs the given callback.
package billing;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ListenerInvocationHandler implements InvocationHandler {
    private final Object owner;
    private final Object callback;
    private final int mode;

    public ListenerInvocationHandler(Object owner, Object callback, int mode) {
        this.owner = owner;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        Object runnable = mode == 0 ? callback : ((Object[]) callback)[0];
        ((Runnable) runnable).run();
        return null;
    }
}
