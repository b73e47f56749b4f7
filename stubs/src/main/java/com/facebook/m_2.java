// Plain stand-in for an internal Facebook SDK helper (no public name): the SDK holds no context.
package com.facebook;

public final class m_2 {
    public static Object a() {
        return null;
    }
}
