// Stand-in for an outlined helper that ships inside the AppLovin SDK: a regex replace-all, and an error log line.
package com.applovin.shadow.okhttp3;

public final class a_2 {
    private a_2() {
    }

    public static String p(String regex, String input, String replacement) {
        return new kotlin.text.Regex(regex).replace(input, replacement);
    }

    public static void C(String prefix, String message, String tag) {
        android.util.Log.e(tag, prefix + message);
    }
}
