// Plain stand-in for an internal AppLovin SDK class (no public name; an ad SDK): a load result is not handled.
package com.applovin.impl;

public class j {
    public static class b_2 {
    }

    public static void a(j target, b_2 listener, String adUnitId, String message) {}
}
