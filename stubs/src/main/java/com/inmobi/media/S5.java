// Plain stand-in for an internal InMobi SDK class (no public name): touches are not consumed.
package com.inmobi.media;

import android.view.MotionEvent;
import android.view.View;

public class S5 {
    public static boolean a(S5 target, View view, MotionEvent event) { return false; }
    public static boolean b(S5 target, View view, MotionEvent event) { return false; }
    public static boolean c(S5 target, View view, MotionEvent event) { return false; }
    public static boolean d(S5 target, View view, MotionEvent event) { return false; }
}
