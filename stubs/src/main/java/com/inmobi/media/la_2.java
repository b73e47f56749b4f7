// Plain stand-in for an internal InMobi SDK class (no public name): its four actions do nothing.
package com.inmobi.media;

public class la_2 {
    public static void a(la_2 target) {}
    public static void b(la_2 target) {}
    public static void c(la_2 target) {}
    public static void e(la_2 target) {}
}
