// Stand-in for Firebase Realtime Database: one in-memory JSON tree per process that stores,
// reads and notifies value listeners. It is empty until the app, a run or a test writes to it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Object[]> listeners = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Paths.normalize(path));
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : Paths.split(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return Values.copy(node);
    }

    void write(String path, Object value) {
        synchronized (this) {
            List<String> keys = Paths.split(path);
            Object stored = Values.normalize(value);
            if (keys.isEmpty()) {
                // A non-map value written at the root leaves it empty, but Firebase stores the
                // scalar itself there.
                root.clear();
                if (stored instanceof Map) root.putAll(Values.asMap(stored));
            } else {
                Map<String, Object> parent = root;
                for (String key : keys.subList(0, keys.size() - 1)) {
                    Object child = parent.get(key);
                    if (!(child instanceof Map)) {
                        if (stored == null) return;
                        child = new LinkedHashMap<String, Object>();
                        parent.put(key, child);
                    }
                    parent = Values.asMap(child);
                }
                String last = keys.get(keys.size() - 1);
                if (stored == null) parent.remove(last); else parent.put(last, stored);
                prune(root, keys, 0);
            }
        }
        // Listeners run on the writing thread before the write returns, but Firebase posts events
        // to the main thread.
        notifyListeners(path);
    }

    /** Empty parents disappear, as in the real database. */
    private static boolean prune(Map<String, Object> node, List<String> keys, int depth) {
        if (depth < keys.size()) {
            Object child = node.get(keys.get(depth));
            if (child instanceof Map && prune(Values.asMap(child), keys, depth + 1)) node.remove(keys.get(depth));
        }
        return node.isEmpty();
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        listeners.add(new Object[]{path, listener});
    }

    synchronized void removeListener(ValueEventListener listener) {
        // Drops the listener from every path it was added at, but Firebase removes it only from
        // the removing reference's location.
        listeners.removeIf(entry -> entry[1] == listener);
    }

    private void notifyListeners(String changedPath) {
        List<Object[]> affected = new ArrayList<>();
        synchronized (this) {
            for (Object[] entry : listeners) {
                String path = (String) entry[0];
                if (Paths.related(path, changedPath)) affected.add(entry);
            }
        }
        for (Object[] entry : affected) {
            String path = (String) entry[0];
            ((ValueEventListener) entry[1]).onDataChange(new DataSnapshot(new DatabaseReference(this, path), read(path)));
        }
    }
}
