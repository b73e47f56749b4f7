// Stand-in for androidx.navigation.NavDestination: one destination of a navigation graph, with its
// actions.
package androidx.navigation;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class NavDestination {
    /** One action: where it leads and how it pops the back stack. */
    public static final class Action {
        final int destinationId;
        final NavOptions navOptions;
        final Bundle defaultArguments;

        Action(int destinationId, NavOptions navOptions, Bundle defaultArguments) {
            this.destinationId = destinationId;
            this.navOptions = navOptions;
            this.defaultArguments = defaultArguments;
        }
    }

    private final String navigatorName;
    private int id;
    private CharSequence label;
    private String className;
    final Map<Integer, Action> actions = new HashMap<>();
    final Bundle defaultArguments = new Bundle();

    public NavDestination(String navigatorName) { this.navigatorName = navigatorName; }

    public final int getId() { return id; }

    public final void setId(int id) { this.id = id; }

    public final CharSequence getLabel() { return label; }

    public final void setLabel(CharSequence label) { this.label = label; }

    public final String getNavigatorName() { return navigatorName; }

    /** The class a fragment or dialog destination shows. */
    public final String getClassName() { return className; }

    final void setClassName(String className) { this.className = className; }

    @Override
    public String toString() { return navigatorName + "(0x" + Integer.toHexString(id) + ") " + (label != null ? label : className); }
}
