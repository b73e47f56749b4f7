// Stand-in for androidx.appcompat.app.AppCompatDelegate: the app-wide night-mode setting.
package androidx.appcompat.app;

public abstract class AppCompatDelegate {
    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    private static int defaultNightMode = MODE_NIGHT_FOLLOW_SYSTEM;

    public static int getDefaultNightMode() { return defaultNightMode; }

    /**
     * Only stores the mode in this stub; AppCompat also applies a change to the activities already
     * running.
     */
    public static void setDefaultNightMode(int mode) { defaultNightMode = mode; }
}
