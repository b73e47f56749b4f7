// Stand-in for Firebase Realtime Database: slash-separated paths of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

final class Paths {

    private Paths() {
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    static String normalize(String path) {
        return String.join("/", split(path));
    }

    static String join(String parent, String child) {
        return normalize(parent + "/" + child);
    }

    /** True when one path lies on or under the other, so a write to one changes the other. */
    static boolean related(String a, String b) {
        return a.equals(b) || a.isEmpty() || b.isEmpty() || a.startsWith(b + "/") || b.startsWith(a + "/");
    }
}
