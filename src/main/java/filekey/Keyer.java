package filekey;

import coil.request.l_2;

public interface Keyer {
    /**
     * Implementations cast obj, so a mismatched type throws ClassCastException.
     */
    String key(Object obj, l_2 options);
}
