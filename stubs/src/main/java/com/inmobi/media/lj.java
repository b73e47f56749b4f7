// Plain stand-in for an internal InMobi SDK class (no public name): every value it supplies is null.
package com.inmobi.media;

public class lj {
    public static Object a(lj target) { return null; }
    public static Object b(lj target) { return null; }
    public static Object c(lj target) { return null; }
    public static Object d(lj target) { return null; }
    public static Object e(lj target) { return null; }
    public static Object f(lj target) { return null; }
    public static Object g(lj target) { return null; }
    public static Object h(lj target) { return null; }
    public static Object i(lj target) { return null; }
    public static Object j(lj target) { return null; }
    public static Object k(lj target) { return null; }
    public static Object l(lj target) { return null; }
    public static Object m(lj target) { return null; }
    public static Object n(lj target) { return null; }
    public static Object o(lj target) { return null; }
    public static Object p(lj target) { return null; }
    public static Object q(lj target) { return null; }
    public static Object r(lj target) { return null; }
    public static Object s(lj target) { return null; }
}
