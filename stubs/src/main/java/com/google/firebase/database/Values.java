// Stand-in for Firebase Realtime Database: the value forms the tree keeps (maps, strings,
// booleans, Long and Double numbers) and the conversions DataSnapshot.getValue(Class) makes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Values {

    private Values() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    static Object normalize(Object value) {
        if (value == null) return null;
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // Taken from the device clock at once; Firebase fills in the server's time.
            if (ServerValue.TIMESTAMP.equals(map)) return System.currentTimeMillis();
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) out.put(String.valueOf(e.getKey()), v);
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof List) {
            Map<String, Object> out = new LinkedHashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object v = normalize(list.get(i));
                if (v != null) out.put(String.valueOf(i), v);
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof String || value instanceof Boolean) return value;
        // Plain Java objects fail here, while Firebase's setValue stores their public fields and
        // getters as children.
        throw new DatabaseException("Cannot store values of type " + value.getClass().getName());
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : asMap(value).entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) return null;
        if (type == Object.class || type.isInstance(value) && !(value instanceof Number)) return (T) value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Long.class || type == long.class) return (T) Long.valueOf(n.longValue());
            if (type == Integer.class || type == int.class) return (T) Integer.valueOf(n.intValue());
            if (type == Double.class || type == double.class) return (T) Double.valueOf(n.doubleValue());
            if (type == Float.class || type == float.class) return (T) Float.valueOf(n.floatValue());
            if (type == Number.class) return (T) n;
        }
        // Plain Java classes fail here too, while Firebase's getValue(Class) builds them from the
        // stored map.
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
    }

    static List<String> keys(Object value) {
        return value instanceof Map ? new ArrayList<>(asMap(value).keySet()) : new ArrayList<>();
    }
}
