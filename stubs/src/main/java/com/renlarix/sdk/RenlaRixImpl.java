// Plain stand-in for the Renlarix ad SDK's implementation: a result is not handled.
package com.renlarix.sdk;

import com.renlarix.sdk.exception.Either;

public class RenlaRixImpl {
    public static Object a(RenlaRixImpl sdk, Either result) {
        return null;
    }
}
