// Plain stand-in for the Facebook SDK's params-based Play Billing wrapper that R8 moved into this package (no public name): no billing library is found, so nothing is queried.
package billing;

import java.lang.reflect.Method;

public class ParamsBillingClientWrapper {
    public Class<?> listenerInterface;
    public Class<?> billingClientClass;
    public Method queryMethod;

    public Object getBillingClient() {
        return null;
    }

    public Object createQueryParams(Object productType, java.util.List<?> products) {
        return null;
    }
}
