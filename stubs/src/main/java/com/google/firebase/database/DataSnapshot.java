// Stand-in for Firebase Realtime Database: an immutable copy of the tree at one location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * getPriority and the GenericTypeIndicator getValue overload are absent, unlike the library.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /**
     * The path is not checked for . # $ [ or ], which the library rejects with a
     * DatabaseException.
     */
    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : Paths.split(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return new DataSnapshot(ref.child(path), node);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : Values.keys(value)) children.add(child(key));
        return children;
    }

    public long getChildrenCount() {
        return Values.keys(value).size();
    }

    public Object getValue() {
        return Values.copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return Values.convert(Values.copy(value), valueType);
    }
}
