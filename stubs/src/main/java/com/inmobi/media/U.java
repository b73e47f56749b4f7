// Plain stand-in for an internal InMobi SDK class (no public name): both values it supplies are null.
package com.inmobi.media;

public class U {
    public static Object b(U target) { return null; }
    public static Object c(U target) { return null; }
}
