// Plain stand-in for an internal InMobi SDK class (no public name): every value it supplies is null.
package com.inmobi.media;

public class Ql {
    public static Object a(Ql target) { return null; }
    public static Object b(Ql target) { return null; }
    public static Object c(Ql target) { return null; }
    public static Object d(Ql target) { return null; }
    public static Object e(Ql target) { return null; }
    public static Object f(Ql target) { return null; }
    public static Object g(Ql target) { return null; }
    public static Object h(Ql target) { return null; }
    public static Object i(Ql target) { return null; }
    public static Object j(Ql target) { return null; }
    public static Object k(Ql target) { return null; }
    public static Object l(Ql target) { return null; }
    public static Object m(Ql target) { return null; }
    public static Object n(Ql target) { return null; }
}
