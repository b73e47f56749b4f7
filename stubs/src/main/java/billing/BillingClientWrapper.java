// Plain stand-in for the Facebook SDK's Play Billing wrapper that R8 moved into this package (no public name): no billing library is found, so nothing is queried.
package billing;

import java.lang.reflect.Method;

public class BillingClientWrapper {
    public Class<?> listenerInterface;
    public Class<?> billingClientClass;
    public Method queryMethod;
    public final ParamsFactory paramsFactory = new ParamsFactory();

    public Object getBillingClient() {
        return null;
    }

    public static class ParamsFactory {
        public Object create(Object productType, java.util.List<?> products) {
            return null;
        }
    }
}
