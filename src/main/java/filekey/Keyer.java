/*
 * Contract for turning an object and request options into a string key.
 */
package filekey;

import coil.request.Options;

public interface Keyer {
    String key(Object obj, Options options);
}
