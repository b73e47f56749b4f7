// Stand-in for androidx.navigation.NavBackStackEntry: a destination on the back stack with its arguments.
package androidx.navigation;

import android.os.Bundle;

public final class NavBackStackEntry {
    private final NavDestination destination;
    private final Bundle arguments;

    NavBackStackEntry(NavDestination destination, Bundle arguments) {
        this.destination = destination;
        this.arguments = arguments;
    }

    public NavDestination getDestination() { return destination; }

    public Bundle getArguments() { return arguments; }
}
