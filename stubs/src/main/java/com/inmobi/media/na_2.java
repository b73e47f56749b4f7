// Plain stand-in for an internal InMobi SDK class (no public name): its ad callbacks do nothing.
package com.inmobi.media;

import com.inmobi.ads.AdMetaInfo;

public class na_2 {
    public static void a(na_2 target) {}
    public static void b(na_2 target) {}
    public static void c(na_2 target) {}
    public static void a(na_2 target, AdMetaInfo info) {}
    public static void b(na_2 target, AdMetaInfo info) {}
}
