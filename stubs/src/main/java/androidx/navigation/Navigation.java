// Stand-in for androidx.navigation.Navigation: finds the NavController that a view lies under.
package androidx.navigation;

import android.view.View;
import android.view.ViewParent;
import java.util.Map;
import java.util.WeakHashMap;

public final class Navigation {
    /**
     * Kept in this map, not in a view tag as the library does.
     */
    private static final Map<View, NavController> controllers = new WeakHashMap<>();

    private Navigation() {}

    public static void setViewNavController(View view, NavController controller) { controllers.put(view, controller); }

    public static NavController findNavController(View view) {
        View current = view;
        while (current != null) {
            NavController controller = controllers.get(current);
            if (controller != null) return controller;
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        throw new IllegalStateException("View " + view + " does not have a NavController set");
    }
}
