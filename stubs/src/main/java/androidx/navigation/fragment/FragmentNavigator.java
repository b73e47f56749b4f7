// Plain stand-in for Navigation's FragmentNavigator (not on Maven Central).
package androidx.navigation.fragment;

/**
 * Empty, unlike the library's Navigator subclass.
 */
public class FragmentNavigator {
}
