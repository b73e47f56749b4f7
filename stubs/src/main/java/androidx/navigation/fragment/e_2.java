// Plain stand-in for an internal Navigation class (no public name): a back-stack entry's fragment observer.
package androidx.navigation.fragment;

import androidx.navigation.NavBackStackEntry;

public class e_2 {
    public final FragmentNavigator navigator;
    public final NavBackStackEntry entry;

    public e_2(FragmentNavigator navigator, NavBackStackEntry entry) {
        this.navigator = navigator;
        this.entry = entry;
    }
}
