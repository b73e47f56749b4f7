// Plain stand-in for an internal AppLovin SDK class (no public name; an ad SDK): a consent form error is not handled.
package com.applovin.impl.privacy.cmp;

import com.applovin.impl.m0_2;
import com.google.android.ump.FormError;

public class a_2 {
    public static class a_3 {
    }

    public static void f(m0_2 listener, a_3 state, a_2 target, FormError formError) {}
}
