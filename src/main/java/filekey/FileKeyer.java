/*
 * Builds a cache key for a File from its path. When includeModified is set it appends ':' and the
 * last-modified time, e.g. /data/x.png:12345, so a changed file gets a new key.
 */
package filekey;

import coil.request.Options;

import java.io.File;

public final class FileKeyer implements Keyer {
    public final boolean includeModified;

    public FileKeyer(boolean includeModified) {
        this.includeModified = includeModified;
    }

    @Override
    public String key(Object obj, Options options) {
        File file = (File) obj;
        if (this.includeModified) {
            // lastModified returns 0 for a missing file, which gives a key like path:0.
            return file.getPath() + ':' + file.lastModified();
        }
        return file.getPath();
    }
}
