// Plain stand-in for an internal Facebook SDK helper (no public name): the app's language.
package com.facebook.internal;

import java.util.Locale;

public final class w_2 {
    public static String u(Object context) {
        return Locale.getDefault().getLanguage();
    }
}
