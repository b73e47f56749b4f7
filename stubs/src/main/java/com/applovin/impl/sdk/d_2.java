// Plain stand-in for an internal AppLovin SDK class (no public name; an ad SDK): a cached file is not handled.
package com.applovin.impl.sdk;

import java.io.File;

public class d_2 {
    public static class a_2 {
    }

    public static class c_2 {
    }

    public static void b(d_2 target, File file, c_2 request, a_2 callback) {}
}
