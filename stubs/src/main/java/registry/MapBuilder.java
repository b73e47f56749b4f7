// Plain stand-in for a map builder that R8 moved into this package (no public name).
package registry;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    public final Map<Object, Object> map = new HashMap<>();
}
