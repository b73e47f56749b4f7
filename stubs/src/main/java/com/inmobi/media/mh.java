// Plain stand-in for an internal InMobi SDK class (no public name): responses map to nothing and
// purchase updates are not handled.
package com.inmobi.media;

public class mh {
    public static Object a(mh handler, hh response) { return null; }
    public static Object a(mh handler, Zg response) { return null; }
}
