// Plain stand-in for Glide's cache key updater that R8 moved into this package (no public name).
package cachekey;

import java.security.MessageDigest;

public interface KeyUpdater {
    void update(byte[] keyBytes, Object value, MessageDigest digest);
}
