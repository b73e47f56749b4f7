// Stand-in for androidx.lifecycle.ViewModelStore: the ViewModels of one owner, by key.
package androidx.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class ViewModelStore {
    private final Map<String, ViewModel> map = new HashMap<>();

    ViewModel get(String key) { return map.get(key); }

    /**
     * Unlike androidx, a replaced ViewModel is not cleared.
     */
    void put(String key, ViewModel model) { map.put(key, model); }

    public final void clear() {
        for (ViewModel model : map.values()) model.clear();
        map.clear();
    }
}
