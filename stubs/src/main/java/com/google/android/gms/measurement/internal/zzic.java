// Plain stand-in for an internal Play services measurement type (no public name): nothing is measured.
package com.google.android.gms.measurement.internal;

public class zzic {
    public Logger f;

    public static void m(Object component) {}

    public void i(int status, Throwable e, byte[] response) {}

    public static class Logger {
        public final Level g = new Level();
    }

    public static class Level {
        public void b(String message, Object arg) {}
    }
}
