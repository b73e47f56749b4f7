// Stand-in for androidx.core.app.ActivityOptionsCompat (no options are used).
package androidx.core.app;

/**
 * Empty here; AndroidX offers factory methods and toBundle().
 */
public class ActivityOptionsCompat {
}
