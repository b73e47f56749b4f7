// Plain stand-in for an internal AppLovin SDK class (no public name; an ad SDK): an error report is not sent.
package com.applovin.impl;

public class s1_2 {
    public static void e(s1_2 target, String tag, String message, Throwable throwable) {}
}
