// Plain stand-in for an internal Moloco SDK class (no public name; an ad SDK): a result is not handled.
package com.moloco.sdk.internal.publisher;

public class m_2 {
    public static Object a(m_2 target, com.moloco.sdk.xenoss.sdkdevkit.android.core.services.a_2.a_3.c_2 value) {
        return null;
    }
}
