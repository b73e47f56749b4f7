// Stand-in for androidx.navigation.NavController: reads a navigation graph resource, keeps the back
// stack of destinations and has its host show the top one when an action or destination id is
// navigated to or popped.
package androidx.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import org.xmlpull.v1.XmlPullParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavController {
    /** Told after each change of the current destination. */
    public interface OnDestinationChangedListener {
        void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments);
    }

    /** Shows the top entry of the back stack (the host's part). */
    public interface Presenter {
        void present(NavBackStackEntry top, List<NavBackStackEntry> popped);
    }

    private final Context context;
    private final Map<Integer, NavDestination> destinations = new HashMap<>();
    private final List<NavBackStackEntry> backStack = new ArrayList<>();
    private final List<OnDestinationChangedListener> listeners = new ArrayList<>();
    private int graphId;
    private int startDestinationId;
    private Presenter presenter;

    public NavController(Context context) { this.context = context; }

    public Context getContext() { return context; }

    public void setPresenter(Presenter presenter) { this.presenter = presenter; }

    public int getGraphId() { return graphId; }

    public int getStartDestinationId() { return startDestinationId; }

    public void setGraph(int graphResId) { setGraph(graphResId, null); }

    public void setGraph(int graphResId, Bundle startDestinationArgs) {
        graphId = graphResId;
        destinations.clear();
        backStack.clear();
        parseGraph(graphResId);
        NavDestination start = destinations.get(startDestinationId);
        if (start == null) throw new IllegalStateException("Graph has no start destination");
        push(start, startDestinationArgs, new ArrayList<>());
    }

    public NavDestination findDestination(int id) { return destinations.get(id); }

    public NavDestination getCurrentDestination() {
        NavBackStackEntry top = getCurrentBackStackEntry();
        return top == null ? null : top.getDestination();
    }

    public NavBackStackEntry getCurrentBackStackEntry() {
        return backStack.isEmpty() ? null : backStack.get(backStack.size() - 1);
    }

    public NavBackStackEntry getPreviousBackStackEntry() {
        return backStack.size() < 2 ? null : backStack.get(backStack.size() - 2);
    }

    public List<NavBackStackEntry> getBackStack() { return new ArrayList<>(backStack); }

    public void addOnDestinationChangedListener(OnDestinationChangedListener listener) {
        listeners.add(listener);
        NavBackStackEntry top = getCurrentBackStackEntry();
        if (top != null) listener.onDestinationChanged(this, top.getDestination(), top.getArguments());
    }

    public void removeOnDestinationChangedListener(OnDestinationChangedListener listener) { listeners.remove(listener); }

    // ── Navigating ───────────────────────────────────────────────────────────────────────
    public void navigate(int resId) { navigate(resId, null, null); }

    public void navigate(int resId, Bundle args) { navigate(resId, args, null); }

    public void navigate(int resId, Bundle args, NavOptions navOptions) {
        NavDestination current = getCurrentDestination();
        NavDestination.Action action = current == null ? null : current.actions.get(resId);
        int destId = action != null ? action.destinationId : resId;
        NavOptions options = navOptions != null ? navOptions : action != null ? action.navOptions : null;
        NavDestination target = destinations.get(destId);
        // An action whose destination is 0 throws here; androidx just applies its popUpTo and
        // returns.
        if (target == null) {
            throw new IllegalArgumentException("Navigation action/destination " + name(resId) + " cannot be found from the current destination " + current);
        }
        Bundle merged = new Bundle(target.defaultArguments);
        if (action != null && action.defaultArguments != null) merged.putAll(action.defaultArguments);
        if (args != null) merged.putAll(args);
        List<NavBackStackEntry> popped = new ArrayList<>();
        if (options != null && options.getPopUpToId() != -1) popUpTo(options.getPopUpToId(), options.isPopUpToInclusive(), popped);
        if (options != null && options.shouldLaunchSingleTop() && getCurrentDestination() != null && getCurrentDestination().getId() == destId) {
            popped.add(backStack.remove(backStack.size() - 1));
        }
        push(target, merged, popped);
    }

    public void navigate(NavDirections directions) { navigate(directions.getActionId(), directions.getArguments(), null); }

    public void navigate(NavDirections directions, NavOptions navOptions) { navigate(directions.getActionId(), directions.getArguments(), navOptions); }

    public boolean popBackStack() {
        if (backStack.size() < 2) return false;
        List<NavBackStackEntry> popped = new ArrayList<>();
        popped.add(backStack.remove(backStack.size() - 1));
        changed(popped);
        return true;
    }

    public boolean popBackStack(int destinationId, boolean inclusive) {
        List<NavBackStackEntry> popped = new ArrayList<>();
        if (!popUpTo(destinationId, inclusive, popped) || backStack.isEmpty()) {
            backStack.addAll(reverse(popped));
            return false;
        }
        changed(popped);
        return true;
    }

    public boolean navigateUp() { return popBackStack(); }

    /** Pops down to the given destination; false (and nothing popped) when it is not on the stack. */
    private boolean popUpTo(int destinationId, boolean inclusive, List<NavBackStackEntry> popped) {
        int index = -1;
        for (int i = backStack.size() - 1; i >= 0; i--) {
            // Only destinations are on this stack, so popping up to the graph's own id finds
            // nothing, while androidx can pop to and clear the graph entry.
            if (backStack.get(i).getDestination().getId() == destinationId) { index = i; break; }
        }
        if (index < 0) return false;
        int keep = inclusive ? index : index + 1;
        while (backStack.size() > keep) popped.add(backStack.remove(backStack.size() - 1));
        return true;
    }

    private static List<NavBackStackEntry> reverse(List<NavBackStackEntry> list) {
        List<NavBackStackEntry> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) out.add(list.get(i));
        return out;
    }

    private void push(NavDestination destination, Bundle args, List<NavBackStackEntry> popped) {
        backStack.add(new NavBackStackEntry(destination, args));
        changed(popped);
    }

    private void changed(List<NavBackStackEntry> popped) {
        NavBackStackEntry top = getCurrentBackStackEntry();
        if (top == null) return;
        for (OnDestinationChangedListener l : new ArrayList<>(listeners)) l.onDestinationChanged(this, top.getDestination(), top.getArguments());
        if (presenter != null) presenter.present(top, popped);
    }

    /** Drops a top entry that its host already closed (a dismissed dialog) without showing anything new. */
    public void onTopClosed(NavBackStackEntry entry) {
        if (getCurrentBackStackEntry() != entry || backStack.size() < 2) return;
        backStack.remove(backStack.size() - 1);
        NavBackStackEntry top = getCurrentBackStackEntry();
        for (OnDestinationChangedListener l : new ArrayList<>(listeners)) l.onDestinationChanged(this, top.getDestination(), top.getArguments());
    }

    private String name(int id) {
        try {
            return context.getResources().getResourceName(id);
        } catch (Resources.NotFoundException e) {
            return "0x" + Integer.toHexString(id);
        }
    }

    // ── Graph resource ───────────────────────────────────────────────────────────────────
    private void parseGraph(int graphResId) {
        Resources res = context.getResources();
        try (XmlResourceParser parser = res.getXml(graphResId)) {
            NavDestination current = null;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) continue;
                String tag = parser.getName();
                // Nested navigation elements are flattened into one map with no graph
                // destinations, so navigating to a nested graph id fails; androidx allows this by
                // going to that graph's start destination.
                if ("navigation".equals(tag)) {
                    int start = refAttr(parser, "startDestination");
                    if (startDestinationId == 0 || parser.getDepth() == 1) startDestinationId = start;
                } else if ("fragment".equals(tag) || "dialog".equals(tag) || "activity".equals(tag)) {
                    current = new NavDestination(tag);
                    current.setId(refAttr(parser, "id"));
                    current.setClassName(stringAttr(parser, "name"));
                    CharSequence label = textAttr(res, parser, "label");
                    current.setLabel(label);
                    destinations.put(current.getId(), current);
                } else if ("action".equals(tag) && current != null) {
                    NavOptions.Builder options = new NavOptions.Builder();
                    int popUpTo = refAttr(parser, "popUpTo");
                    if (popUpTo != 0) options.setPopUpTo(popUpTo, boolAttr(parser, "popUpToInclusive"));
                    options.setLaunchSingleTop(boolAttr(parser, "launchSingleTop"));
                    current.actions.put(refAttr(parser, "id"), new NavDestination.Action(refAttr(parser, "destination"), options.build(), null));
                } else if ("argument".equals(tag) && current != null) {
                    String argName = stringAttr(parser, "name");
                    String value = stringAttr(parser, "defaultValue");
                    // An argument inside an action is stored as a default of the destination, not
                    // of the action as in androidx.
                    if (argName != null && value != null) putDefault(current.defaultArguments, argName, stringAttr(parser, "argType"), value);
                }
            }
        } catch (Exception e) {
            Log.e("NavController", "Cannot read navigation graph", e);
            throw new IllegalStateException("Cannot read navigation graph " + name(graphResId), e);
        }
    }

    private static void putDefault(Bundle bundle, String name, String type, String value) {
        if ("@null".equals(value)) { bundle.putString(name, null); return; }
        // With no argType the value stays a string, while androidx infers integer, long, float or
        // boolean from it; reference and other types are also kept as strings here.
        if ("boolean".equals(type)) bundle.putBoolean(name, Boolean.parseBoolean(value));
        else if ("integer".equals(type)) bundle.putInt(name, Integer.parseInt(value));
        else if ("long".equals(type)) bundle.putLong(name, Long.parseLong(value.replace("L", "")));
        else if ("float".equals(type)) bundle.putFloat(name, Float.parseFloat(value));
        else bundle.putString(name, value);
    }

    private static int index(XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) return i;
        }
        return -1;
    }

    private static int refAttr(XmlResourceParser parser, String name) {
        int i = index(parser, name);
        return i < 0 ? 0 : parser.getAttributeResourceValue(i, 0);
    }

    private static boolean boolAttr(XmlResourceParser parser, String name) {
        int i = index(parser, name);
        return i >= 0 && parser.getAttributeBooleanValue(i, false);
    }

    private static String stringAttr(XmlResourceParser parser, String name) {
        int i = index(parser, name);
        return i < 0 ? null : parser.getAttributeValue(i);
    }

    private static CharSequence textAttr(Resources res, XmlResourceParser parser, String name) {
        int i = index(parser, name);
        if (i < 0) return null;
        int id = parser.getAttributeResourceValue(i, 0);
        return id != 0 ? res.getText(id) : parser.getAttributeValue(i);
    }
}
