// Plain stand-in for an ad SDK file holder R8 moved into this package (no public name): keeps a file, its source and a callback.
package files;

import java.io.File;

public class FileHolder {
    public FileSource source;
    public File file;
    public Runnable onFileSet;
}
